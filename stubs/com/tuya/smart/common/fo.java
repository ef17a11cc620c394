// Stand-in for the mesh SDK's auto-connect parameters.
package com.tuya.smart.common;

public class fo
{
	public String name;
	public String password;
	/** How long to look for a lamp of the mesh before giving up. */
	public int timeoutSeconds = 10;
	/** Lamps report their status at once after login. */
	public boolean autoEnableNotification;

	public void a(String name) {
		this.name = name;
	}

	public void b(String password) {
		this.password = password;
	}

	public void a(int timeoutSeconds) {
		this.timeoutSeconds = timeoutSeconds;
	}

	public void a(boolean autoEnableNotification) {
		this.autoEnableNotification = autoEnableNotification;
	}
}
