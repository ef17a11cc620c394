package com.tuya.smart.common;

import android.graphics.Color;

/**
 * Colour conversion.
 */
public class ls
{
	/**
	 * A colour from hue (0..360), saturation and brightness (0..1); d() gives it as ARGB.
	 */
	public static class b
	{
		private final int color;

		public b(float hue, float saturation, float brightness)
		{
			color = Color.HSVToColor(new float[]{hue, saturation, brightness});
		}

		public int d()
		{
			return color;
		}
	}
}
