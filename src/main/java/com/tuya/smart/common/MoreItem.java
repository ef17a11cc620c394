package com.tuya.smart.common;

/**
 * One function of the More page (SdkUtil.getMoreItems).
 */
public class MoreItem
{
	// Title string id.
	public int title;
	// Icon drawable id.
	public int icon;
	// Page type that MoreActivity shows.
	public int pageType;

	public MoreItem(int title, int icon, int pageType)
	{
		this.title = title;
		this.icon = icon;
		this.pageType = pageType;
	}
}
