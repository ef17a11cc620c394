// Stand-in for the mesh SDK's refresh-notify parameters.
package com.tuya.smart.common;

public class fp
{
	/** Kept as given; the stand-in refreshes until stopped. */
	public int repeatCount;
	/** Milliseconds between two online status notifications. */
	public int interval = 1000;

	public void a(int repeatCount) {
		this.repeatCount = repeatCount;
	}

	public void b(int interval) {
		this.interval = interval;
	}
}
