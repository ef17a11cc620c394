package com.tuya.smart.common;

import android.util.SparseArray;

import com.tuya.smart.sdk.api.ITuyaGroup;

import java.util.List;

/**
 * A group of the current mesh, as GroupDao reads it. DeviceManager.groupArray keys groups by
 * groupId.
 */
public class GroupInfo
{
	public int groupId;
	public String name;
	// Index of the group icon, the asset "<icon>.png".
	public int icon;
	public List<Integer> scene;
	public long netId;
	// The cloud group, set in cloud mode only.
	public ITuyaGroup meshGroup;
	public String alarm;
	// Controller keys 0x8001..0x8004 bound to the group.
	public List<Integer> ctrlKeyBind;
	// Member mesh addresses, keyed by address.
	public SparseArray<Integer> devices;
}
