package com.tuya.smart.common;

import android.text.TextUtils;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the JSON text of the database columns: number lists ("[32769,32771]") and the gateway map
 * ({"id":"id"}), as DataSerializer writes them. Null or empty text gives an empty collection.
 */
public class DataConverter
{
	public static List<Integer> parseScene(String text)
	{
		return parseIntList(text);
	}

	public static List<Integer> parseCtrlKeyBind(String text)
	{
		return parseIntList(text);
	}

	/**
	 * A list of member addresses; each address is both key and value.
	 */
	public static SparseArray<Integer> parseDeviceList(String text)
	{
		SparseArray<Integer> devices = new SparseArray<>();
		for (Integer address : parseIntList(text))
		{
			devices.put(address, address);
		}
		return devices;
	}

	public static Map<String, String> parseGatewayData(String text)
	{
		Map<String, String> gateways = new HashMap<>();
		if (!TextUtils.isEmpty(text))
		{
			for (Map.Entry<String, Object> entry : JSON.parseObject(text).entrySet())
			{
				gateways.put(entry.getKey(), String.valueOf(entry.getValue()));
			}
		}
		return gateways;
	}

	private static List<Integer> parseIntList(String text)
	{
		List<Integer> list = new ArrayList<>();
		if (!TextUtils.isEmpty(text))
		{
			list.addAll(JSON.parseArray(text, Integer.class));
		}
		return list;
	}
}
