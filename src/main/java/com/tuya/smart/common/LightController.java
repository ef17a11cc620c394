package com.tuya.smart.common;

/**
 * Lamp commands with readable names (opcodes listed in lw).
 */
public class LightController
{
	/**
	 * Asks a lamp for its type (answer: GET_DEVICE_TYPE {0x01, typeHi, typeLo}).
	 */
	public static void requestDeviceInfo(int meshAddress)
	{
		lw.a(meshAddress, (byte) 0xEA, new byte[]{0x01});
	}

	/**
	 * Adds a lamp to a group or removes it.
	 */
	public static void setGroup(int meshAddress, int groupAddress, boolean add)
	{
		lw.a(meshAddress, (byte) 0xD7, new byte[]{(byte) (add ? 1 : 0), (byte) groupAddress,
				(byte) (groupAddress >> 8)});
	}
}
