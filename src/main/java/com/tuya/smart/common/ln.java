package com.tuya.smart.common;

import android.app.Activity;

/**
 * Status bar colour.
 */
public class ln
{
	public static void a(Activity activity, int color)
	{
		activity.getWindow().setStatusBarColor(color);
	}
}
