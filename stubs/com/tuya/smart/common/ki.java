// Stand-in for the cloud SDK's core: made once at start with the application context.
package com.tuya.smart.common;

import android.content.Context;

public class ki
{
	private static ki instance;

	public static void a(Context context) {
		if (instance == null) {
			instance = new ki();
		}
	}

	public static ki a() {
		return instance;
	}

	/** Release: the stand-in holds no connection, so there is nothing to close. */
	public void c() {
	}
}
