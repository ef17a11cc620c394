/*
 * Maps a device type code to a localized name by its high byte; any other high byte gives the
 * unknown-type string.
 */
package com.tuya.smart.common;

import android.content.Context;

import com.braralor.meshlamp.R;

/**
 * The name of a device type, chosen by its high byte (0xA1xx RGBCW ... 0xA7xx CW light).
 */
public class TypeNameResolver
{
	public static String getTypeName(int type, Context context)
	{
		int name;
		// Shifting right by 8 drops the low byte, so 0xA401 and 0xA4FF both give 0xA4, the RGB
		// string; a negative type keeps its sign and matches no case.
		switch (type >> 8)
		{
			case 0xA1:
				name = R.string.common_type_rgbcw;
				break;
			case 0xA2:
				name = R.string.common_type_four_cold;
				break;
			case 0xA3:
				name = R.string.common_type_four_warm;
				break;
			case 0xA4:
				name = R.string.common_type_rgb;
				break;
			case 0xA5:
				name = R.string.common_type_single_warm;
				break;
			case 0xA6:
				name = R.string.common_type_single_cold;
				break;
			case 0xA7:
				name = R.string.common_type_cw;
				break;
			default:
				name = R.string.common_type_unknown;
				break;
		}
		return context.getString(name);
	}
}
