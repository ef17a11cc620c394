// Stand-in for the mesh SDK's byte helper: bytes as lowercase hex text, two digits each.
package com.tuya.smart.common;

public class lg
{
	public static String a(byte[] data) {
		StringBuilder text = new StringBuilder();
		for (byte b : data) {
			text.append(String.format("%02x", b & 0xFF));
		}
		return text.toString();
	}
}
