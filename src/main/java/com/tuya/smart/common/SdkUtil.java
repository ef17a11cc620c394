package com.tuya.smart.common;

import android.widget.Toast;

import com.tuya.smart.sdk.TuyaUser;

/**
 * Account and cloud helpers.
 */
public class SdkUtil
{
	/**
	 * The stored account (saved with lr.b(String)), "" when none.
	 */
	public static String getUserName()
	{
		return lr.prefs().getString("account", "");
	}

	/**
	 * True while signed in to the cloud in this process.
	 */
	public static boolean isCloudMode()
	{
		return TuyaUser.getUserInstance().isLogin();
	}

	public static void handleError(String msg)
	{
		Toast.makeText(DeviceManager.context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * A cloud product id is the device type as four hex digits: "a1ff" gives 0xA1FF.
	 */
	public static int getTypeByProductId(String productId)
	{
		return Integer.parseInt(productId, 16);
	}
}
