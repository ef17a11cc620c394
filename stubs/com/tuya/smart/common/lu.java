// Stand-in for the mesh SDK's logger.
package com.tuya.smart.common;

import android.util.Log;

public class lu
{
	public static void a(String tag, String msg) {
		Log.d(tag, msg);
	}
}
