package com.tuya.smart.common;

/**
 * One function of the More page (lr.b(type)).
 */
public class kv
{
	// Title string id.
	public int a;
	// Icon drawable id.
	public int b;
	// Page type that MoreActivity shows.
	public int c;

	public kv(int title, int icon, int pageType)
	{
		a = title;
		b = icon;
		c = pageType;
	}
}
