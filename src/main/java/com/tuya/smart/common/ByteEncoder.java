package com.tuya.smart.common;

/**
 * Encodes bytes as lowercase hex, so any name becomes a valid part of an SQL table name.
 */
public class ByteEncoder
{
	public static String encode(byte[] bytes)
	{
		StringBuilder builder = new StringBuilder();
		for (byte b : bytes)
		{
			builder.append(String.format("%02x", b & 0xFF));
		}
		return builder.toString();
	}
}
