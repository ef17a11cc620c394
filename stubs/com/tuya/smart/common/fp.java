// Stand-in for the mesh SDK's refresh-notify parameters.
package com.tuya.smart.common;

public class fp
{
	/** Milliseconds between two online status notifications. */
	public int interval = 1000;

	/** The stand-in refreshes until stopped, whatever the count. */
	public void a(int repeatCount) {
	}

	public void b(int interval) {
		this.interval = interval;
	}
}
