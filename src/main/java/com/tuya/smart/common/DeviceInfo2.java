package com.tuya.smart.common;

import android.util.SparseArray;

import com.braralor.meshlamp.R;
import com.telink.bluetooth.light.ConnectionStatus;

/**
 * A device of the mesh as the app caches it (DeviceManager.deviceArray and the home list).
 */
public class DeviceInfo2
{
	public int meshAddress;
	public ConnectionStatus connectionStatus;
	public int status;
	public int brightness;
	public int type;
	public String name;
	public SparseArray<Integer> groupArray;
	public DeviceExtra extra;
	public String productId;
	public String devId;
	public String firmware;
	// Drawable id of the list icon, set by update().
	public int icon;
	public boolean online;

	/**
	 * Sets icon and online from connectionStatus: on, off, or offline (also when unknown).
	 */
	public void update()
	{
		online = connectionStatus == ConnectionStatus.ON || connectionStatus == ConnectionStatus.OFF;
		if (connectionStatus == ConnectionStatus.ON)
		{
			icon = R.drawable.common_device_on;
		}
		else if (connectionStatus == ConnectionStatus.OFF)
		{
			icon = R.drawable.common_device_off;
		}
		else
		{
			icon = R.drawable.common_device_offline;
		}
	}
}
