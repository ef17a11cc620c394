package com.tuya.smart.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Toast;

import com.braralor.meshlamp.R;
import com.tuya.smart.sdk.TuyaUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Account and cloud helpers, and utilities: preferences (file "meshlamp": "account",
 * "country_code", "mesh_name", and the language under LanguagePrefs), screen sizes, colours and the
 * language.
 */
public class SdkUtil
{
	private static Context context;

	/**
	 * Keeps the context for preferences and sizes.
	 */
	public SdkUtil(Context context)
	{
		SdkUtil.context = context;
	}

	static SharedPreferences prefs()
	{
		return context.getSharedPreferences("meshlamp", Context.MODE_PRIVATE);
	}

	/**
	 * Click feedback.
	 */
	public static void clickFeedback(View view)
	{
		view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
	}

	/**
	 * RGB to {hue 0..360, saturation 0..1, brightness 0..1}.
	 */
	public static float[] rgbToHsb(int red, int green, int blue)
	{
		float[] hsb = new float[3];
		Color.RGBToHSV(red, green, blue, hsb);
		return hsb;
	}

	/**
	 * dp to px.
	 */
	public static float dp2px(double dp)
	{
		return (float) (dp * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * The More functions whose pages exist; the gateway network page is last.
	 */
	public static List<MoreItem> getMoreItems(int type)
	{
		List<MoreItem> items = new ArrayList<>();
		items.add(new MoreItem(R.string.common_more_gateway, R.drawable.common_more_gateway, 0));
		return items;
	}

	/**
	 * Navigation bar height in px.
	 */
	public static int getNavigationBarHeight(Activity activity)
	{
		Resources res = activity.getResources();
		int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
		return id > 0 ? res.getDimensionPixelSize(id) : 0;
	}

	/**
	 * True when a navigation bar takes part of the screen.
	 */
	public static boolean hasNavigationBar(Activity activity)
	{
		DisplayMetrics real = new DisplayMetrics();
		DisplayMetrics shown = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getRealMetrics(real);
		activity.getWindowManager().getDefaultDisplay().getMetrics(shown);
		return real.heightPixels > shown.heightPixels || real.widthPixels > shown.widthPixels;
	}

	public static int getScreenWidth(Activity activity)
	{
		return activity.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Activity activity)
	{
		return activity.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * The chosen language (1 english, 2 chinese, 3 hongkong, 4 nederland); English when none.
	 */
	public static Locale getLocale()
	{
		switch (context.getSharedPreferences(LanguagePrefs.FILE_NAME, Context.MODE_PRIVATE)
				.getInt(LanguagePrefs.KEY, 1))
		{
			case 2:
				return Locale.SIMPLIFIED_CHINESE;
			case 3:
				return Locale.TAIWAN;
			case 4:
				return new Locale("nl", "BE");
			default:
				return Locale.ENGLISH;
		}
	}

	/**
	 * Applies "english", "chinese", "hongkong" or "nederland" to the resources.
	 */
	public static void setLanguage(Resources res, String language)
	{
		Locale locale;
		switch (language)
		{
			case "chinese":
				locale = Locale.SIMPLIFIED_CHINESE;
				break;
			case "hongkong":
				locale = Locale.TAIWAN;
				break;
			case "nederland":
				locale = new Locale("nl", "BE");
				break;
			default:
				locale = Locale.ENGLISH;
				break;
		}
		Configuration config = res.getConfiguration();
		config.setLocale(locale);
		res.updateConfiguration(config, res.getDisplayMetrics());
	}

	public static void saveInt(String file, String key, int value)
	{
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
	}

	/**
	 * Saves the current mesh name.
	 */
	public static void saveMeshName(String meshName)
	{
		prefs().edit().putString("mesh_name", meshName).apply();
	}

	/**
	 * Saves the account.
	 */
	public static void saveAccount(String account)
	{
		prefs().edit().putString("account", account).apply();
	}

	public static String getCountryCode()
	{
		return prefs().getString("country_code", "");
	}

	public static void saveCountryCode(String countryCode)
	{
		prefs().edit().putString("country_code", countryCode).apply();
	}

	/**
	 * isPassed() is true when at least gapMs passed since it last returned true.
	 */
	public static class TimeGap
	{
		private final long gapMs;
		private long last;

		public TimeGap(long gapMs)
		{
			this.gapMs = gapMs;
			last = SystemClock.uptimeMillis() - gapMs;
		}

		public boolean isPassed()
		{
			long now = SystemClock.uptimeMillis();
			if (now - last >= gapMs)
			{
				last = now;
				return true;
			}
			return false;
		}
	}

	/**
	 * The stored account (saved with saveAccount), "" when none.
	 */
	public static String getUserName()
	{
		return prefs().getString("account", "");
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
