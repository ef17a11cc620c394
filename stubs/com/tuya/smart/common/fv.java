// Stand-in for the mesh SDK's parameter factory.
package com.tuya.smart.common;

public class fv
{
	public static fo d() {
		return new fo();
	}

	public static fp e() {
		return new fp();
	}
}
