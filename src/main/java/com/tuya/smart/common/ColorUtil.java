package com.tuya.smart.common;

import android.graphics.Color;

/**
 * Colour conversion.
 */
public class ColorUtil
{
	/**
	 * A colour from hue (0..360), saturation and brightness (0..1); toArgb() gives it as ARGB.
	 */
	public static class HsbColor
	{
		private final int color;

		public HsbColor(float hue, float saturation, float brightness)
		{
			color = Color.HSVToColor(new float[]{hue, saturation, brightness});
		}

		public int toArgb()
		{
			return color;
		}
	}
}
