package com.tuya.smart.common;

import com.alibaba.fastjson.JSON;

import java.util.List;
import java.util.Map;

/**
 * Writes the JSON text that DataConverter reads back.
 */
public class DataSerializer
{
	/**
	 * Gateway map to text, e.g. {"gw1":"gw1"}.
	 */
	public static String gatewayToJson(Map<String, String> gatewayData)
	{
		return JSON.toJSONString(gatewayData);
	}

	/**
	 * Number list (controller keys, member addresses) to text, e.g. [32769,32771].
	 */
	public static String listToJson(List<Integer> list)
	{
		return JSON.toJSONString(list);
	}
}
