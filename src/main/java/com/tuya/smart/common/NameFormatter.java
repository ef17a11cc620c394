package com.tuya.smart.common;

/**
 * The name a mesh is shown under.
 */
public class NameFormatter
{
	/**
	 * Meshes are shown under their stored name.
	 */
	public static String getShowName(String name)
	{
		return name;
	}
}
