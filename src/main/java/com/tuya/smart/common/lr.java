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

import com.braralor.meshlamp.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Utilities: preferences (file "meshlamp": "account", "country_code", "mesh_name", and the
 * language under lo.a / lo.b), screen sizes, colours and the language.
 */
public class lr
{
	private static Context context;

	/**
	 * Keeps the context for preferences and sizes.
	 */
	public lr(Context context)
	{
		lr.context = context;
	}

	static SharedPreferences prefs()
	{
		return context.getSharedPreferences("meshlamp", Context.MODE_PRIVATE);
	}

	/**
	 * Click feedback.
	 */
	public static void a(View view)
	{
		view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
	}

	/**
	 * RGB to {hue 0..360, saturation 0..1, brightness 0..1}.
	 */
	public static float[] a(int red, int green, int blue)
	{
		float[] hsb = new float[3];
		Color.RGBToHSV(red, green, blue, hsb);
		return hsb;
	}

	/**
	 * dp to px.
	 */
	public static float b(double dp)
	{
		return (float) (dp * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * The More functions whose pages exist; the gateway network page is last.
	 */
	public static List<kv> b(int type)
	{
		List<kv> items = new ArrayList<>();
		items.add(new kv(R.string.common_more_gateway, R.drawable.common_more_gateway, 0));
		return items;
	}

	/**
	 * Navigation bar height in px.
	 */
	public static int b(Activity activity)
	{
		Resources res = activity.getResources();
		int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
		return id > 0 ? res.getDimensionPixelSize(id) : 0;
	}

	/**
	 * True when a navigation bar takes part of the screen.
	 */
	public static boolean c(Activity activity)
	{
		DisplayMetrics real = new DisplayMetrics();
		DisplayMetrics shown = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getRealMetrics(real);
		activity.getWindowManager().getDefaultDisplay().getMetrics(shown);
		return real.heightPixels > shown.heightPixels || real.widthPixels > shown.widthPixels;
	}

	public static int d(Activity activity)
	{
		return activity.getResources().getDisplayMetrics().widthPixels;
	}

	public static int e(Activity activity)
	{
		return activity.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * The chosen language (1 english, 2 chinese, 3 hongkong, 4 nederland); English when none.
	 */
	public static Locale e()
	{
		switch (context.getSharedPreferences(lo.a, Context.MODE_PRIVATE).getInt(lo.b, 1))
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
	public static void a(Resources res, String language)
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

	public static void a(String file, String key, int value)
	{
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
	}

	/**
	 * Saves the current mesh name.
	 */
	public static void a(String meshName)
	{
		prefs().edit().putString("mesh_name", meshName).apply();
	}

	/**
	 * Saves the account.
	 */
	public static void b(String account)
	{
		prefs().edit().putString("account", account).apply();
	}

	public static String c()
	{
		return prefs().getString("country_code", "");
	}

	public static void e(String countryCode)
	{
		prefs().edit().putString("country_code", countryCode).apply();
	}

	/**
	 * a() is true when at least gapMs passed since it last returned true.
	 */
	public static class b
	{
		private final long gapMs;
		private long last;

		public b(long gapMs)
		{
			this.gapMs = gapMs;
			last = SystemClock.uptimeMillis() - gapMs;
		}

		public boolean a()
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
}
