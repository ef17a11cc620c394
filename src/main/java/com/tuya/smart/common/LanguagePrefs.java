package com.tuya.smart.common;

/**
 * Where the language choice is stored: preference file and key (SdkUtil.saveInt,
 * SdkUtil.getLocale).
 */
public class LanguagePrefs
{
	public static final String FILE_NAME = "meshlamp";
	public static final String KEY = "language";
}
