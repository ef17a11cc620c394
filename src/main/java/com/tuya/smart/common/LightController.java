package com.tuya.smart.common;

import com.braralor.meshlamp.service.TelinkLightService;

/**
 * Lamp commands. Every command goes through TelinkLightService.sendCommandNoResponse(opcode,
 * address, params); the address is a lamp (< 0x8000), a group (0x8000..0xFFFE) or all (0xFFFF).
 *
 * Opcodes and params (the lamps' stand-in answers these):
 *   0xE2 colour        {0x09, r, g, b, warm, cold, luminance, changeTime, 0x07 colour / 0x18 white}
 *   0xD2 brightness    {brightness 0..100}
 *   0xD7 group         {1 add / 0 remove, groupLo, groupHi}            (setGroup)
 *   0xD9 key binding   {1 bind / 0 unbind, keyLo, keyHi, groupLo, groupHi}, sent to the group
 *   0xDA ask status    {0x10}  -> lamps answer with online status (EVENT_ONLINE_STATUS)
 *   0xEA ask type      {0x01}  -> GET_DEVICE_TYPE reply {0x01, typeHi, typeLo}  (requestDeviceInfo)
 *   0xE4 ask colour    {0x01}  -> EVENT_GET_COLOR reply {r, g, b, warm, cold, x, brightness}
 *   0xE3 remove lamp   null    (sent by PersonalAccountFragment)
 */
public class LightController
{
	/**
	 * Asks a lamp for its type (answer: GET_DEVICE_TYPE {0x01, typeHi, typeLo}).
	 */
	public static void requestDeviceInfo(int meshAddress)
	{
		sendCommand(meshAddress, (byte) 0xEA, new byte[]{0x01});
	}

	/**
	 * Adds a lamp to a group or removes it.
	 */
	public static void setGroup(int meshAddress, int groupAddress, boolean add)
	{
		sendCommand(meshAddress, (byte) 0xD7, new byte[]{(byte) (add ? 1 : 0), (byte) groupAddress,
				(byte) (groupAddress >> 8)});
	}

	/**
	 * After login: asks every lamp for its status.
	 */
	public static void requestAllStatus()
	{
		sendCommand(0xFFFF, (byte) 0xDA, new byte[]{0x10});
	}

	/**
	 * Sends one command; nothing is sent while the service is not running.
	 */
	public static void sendCommand(int address, byte opcode, byte[] params)
	{
		if (TelinkLightService.Instance() != null)
		{
			TelinkLightService.Instance().sendCommandNoResponse(opcode, address, params);
		}
	}

	public static void setBrightness(int address, int brightness)
	{
		sendCommand(address, (byte) 0xD2, new byte[]{(byte) brightness});
	}

	/**
	 * Binds controller key (0x8001..0x8004) to the group.
	 */
	public static void bindKey(int group, int key)
	{
		sendKeyBinding(group, key, 1);
	}

	/**
	 * Unbinds controller key from the group.
	 */
	public static void unbindKey(int group, int key)
	{
		sendKeyBinding(group, key, 0);
	}

	/**
	 * Asks a lamp for its colour (answer: EVENT_GET_COLOR).
	 */
	public static void requestColor(int address)
	{
		sendCommand(address, (byte) 0xE4, new byte[]{0x01});
	}

	private static void sendKeyBinding(int group, int key, int bind)
	{
		sendCommand(group, (byte) 0xD9, new byte[]{(byte) bind, (byte) key, (byte) (key >> 8),
				(byte) group, (byte) (group >> 8)});
	}
}
