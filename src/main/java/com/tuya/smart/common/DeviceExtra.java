package com.tuya.smart.common;

/**
 * Extra data of a device. Nothing reads it.
 */
public class DeviceExtra
{
}
