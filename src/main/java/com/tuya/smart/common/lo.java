package com.tuya.smart.common;

/**
 * Where the language choice is stored: preference file and key (lr.a(file, key, int), lr.e()).
 */
public class lo
{
	public static final String a = "meshlamp";
	public static final String b = "language";
}
