/*
 * Paints an activity's status bar by setting its window's status bar colour.
 */
package com.tuya.smart.common;

import android.app.Activity;

/**
 * Status bar colour.
 */
public class StatusBarUtil
{
	public static void setColor(Activity activity, int color)
	{
		activity.getWindow().setStatusBarColor(color);
	}
}
