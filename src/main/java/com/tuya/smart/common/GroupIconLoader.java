package com.tuya.smart.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Group icons, the assets 0.png, 1.png, ...
 */
public class GroupIconLoader
{
	/**
	 * Every group icon, from 0.png up to the first missing number.
	 */
	public static List<Bitmap> loadAll()
	{
		List<Bitmap> bitmaps = new ArrayList<>();
		Bitmap bitmap;
		while ((bitmap = loadAsset(DeviceManager.context, bitmaps.size() + ".png")) != null)
		{
			bitmaps.add(bitmap);
		}
		return bitmaps;
	}

	/**
	 * One asset as a bitmap, null when it is missing.
	 */
	public static Bitmap loadAsset(Context context, String fileName)
	{
		try (InputStream in = context.getAssets().open(fileName))
		{
			return BitmapFactory.decodeStream(in);
		}
		catch (IOException e)
		{
			return null;
		}
	}
}
