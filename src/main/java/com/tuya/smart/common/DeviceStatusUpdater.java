/*
 * Applies mesh online-status notifications and device-type replies to the in-memory device lists.
 * updateDevices walks a list of status items and, for each mesh address, creates, refreshes or
 * removes an entry in the caller's SparseArray. It also keeps the shared DeviceManager.deviceArray
 * registry and the device database table in step with that array. updateDeviceType decodes a type
 * reply for a device already in the registry, and on a type change it renames the device and
 * persists the new type.
 */
package com.tuya.smart.common;

import android.util.Log;
import android.util.SparseArray;

import com.telink.bluetooth.light.ConnectionStatus;
import com.telink.bluetooth.light.NotificationInfo;

import java.util.List;

public class DeviceStatusUpdater
{
	/**
	 * 更新设备状态
	 */
	public static SparseArray<DeviceInfo2> updateDevices(List<OnlineStatusNotification.OnlineStatusItem> mNotificationInfoList,
														SparseArray<DeviceInfo2> deviceSparseArray)
	{
		// Each item is handled on its own. The caller's array is changed in place and the same
		// instance is returned.
		for (OnlineStatusNotification.OnlineStatusItem notificationInfo : mNotificationInfoList) {

				int meshAddress = notificationInfo.meshAddress;

				int brightness = notificationInfo.brightness;

				int status=notificationInfo.status;

			int reserve=notificationInfo.reserve;
				ConnectionStatus connectionStatus = notificationInfo.connectionStatus;
				// The branch depends on whether the caller's array already holds this address;
				// DeviceManager.deviceArray is consulted separately as the shared registry.
				DeviceInfo2 deviceInfo = deviceSparseArray.get(meshAddress);

				Log.i("test_data","meshAddress=="+meshAddress+",status=="+status);
				if (deviceInfo == null)
				{
					if(status!=0) // 连接
					{
						DeviceInfo2 device = new DeviceInfo2();
						device.meshAddress = meshAddress;
						device.connectionStatus = connectionStatus;
						device.status = status;
						device.brightness = brightness;

						// These defaults give address 5 the name "light-5" and type 41215; both
						// are overwritten below when the registry already knows the address.
						device.type = 41215;
						device.name = "light" + "-" + meshAddress;

						DeviceInfo2 newDevice = DeviceManager.deviceArray.get(meshAddress);

						if (newDevice != null) {
							device.type = newDevice.type;
							device.name = newDevice.name;
						} else {
							// In cloud mode an address the registry doesn't know is skipped
							// entirely: it goes into neither array nor the database.
							if (SdkUtil.isCloudMode())
								continue;
							device.groupArray = new SparseArray<>();
							device.extra = new DeviceExtra();
							DeviceManager.deviceArray.put(meshAddress, device);



							// The new row stores the type as the string "41215" together with the
							// reported brightness; the other fields are empty or zero.
							DeviceManager.getDeviceDao().insertDevice(device.name, String.
									valueOf
											(meshAddress), "", ""
							, 0, 0, 0, 0, 0, String.valueOf(41215), "", brightness, "0.0",
									"", "", "",
									"");
						}


						// A type still equal to 41215 means no other type was found, so the light
						// at this address is asked for its device info.
						if(device.type == 41215)
						{
							LightController.requestDeviceInfo(meshAddress);
						}
						device.update();

						deviceSparseArray.put(meshAddress, device);
					}
					else // 断开
					{

						// For an address absent from the caller's array, only the registry entry
						// is marked offline; the remove is then a no-op.
						if (DeviceManager.deviceArray.get( meshAddress ) != null)
						{
							DeviceManager.deviceArray.get( meshAddress ).connectionStatus =
									ConnectionStatus.OFFLINE;
							deviceSparseArray.remove(meshAddress);
						}
					}
				}
				else {

					if(status!=0) // 连接
					{
						deviceInfo.connectionStatus = connectionStatus;
						deviceInfo.brightness = brightness;

						// When the registry lacks the address, the new status and brightness are
						// kept, but update() is not called and no info is requested.
						if (DeviceManager.deviceArray.get( meshAddress ) != null)
							{
								DeviceManager.deviceArray.get( meshAddress ).connectionStatus = connectionStatus;
								if (DeviceManager.deviceArray.get( meshAddress ) != null)
								{
									deviceInfo.name = DeviceManager.deviceArray.get( meshAddress
									).name;

									deviceInfo.type = DeviceManager.deviceArray.get( meshAddress
									).type;
									deviceInfo.firmware = DeviceManager.deviceArray.get( meshAddress
									).firmware;

									}
								if(deviceInfo.type == 41215)
								{
									LightController.requestDeviceInfo(meshAddress);
								}

								deviceInfo.update();
							}
					}
					else // 断开
					{
						// A known device that goes offline but is missing from the registry stays
						// in the caller's array unchanged.
						if (DeviceManager.deviceArray.get( meshAddress ) != null)
						{
							DeviceManager.deviceArray.get( meshAddress ).connectionStatus =
									ConnectionStatus.OFFLINE;
							deviceSparseArray.remove(meshAddress);}
					}
				}


		}
		return deviceSparseArray;
	}


	public static void updateDeviceType(NotificationInfo notificationInfo)
	{
		// Only the low byte of src is the mesh address, e.g. src 0x1A3 gives 163.
		int meshAddress = notificationInfo.src & 0xFF;
		byte[] params = notificationInfo.params;
		DeviceInfo2 deviceInfo = DeviceManager.deviceArray.get(meshAddress);

		// Only replies whose first parameter byte is 0x01, and only for devices already in the
		// registry, are handled; all others are ignored.
		if (deviceInfo != null && params[0] == 0x01)
		{
			// Two bytes big-endian, e.g. params 0x01, 0x12, 0x34 give type 0x1234 = 4660.
			int type =((params[1] & 0xff)<<8) + (params[2] &0xff);
			int oldType = deviceInfo.type;

			if (oldType != type)   // 类型变化时更新名字和类型
			{

				String deviceName = TypeNameResolver.getTypeName(type,
						DeviceManager.context);
				deviceInfo.type = type;
				// The name is rebuilt from the resolved type name and the address, e.g. "<type
				// name>-163", so any earlier name is replaced.
				deviceInfo.name = deviceName + "-" +
						Integer.toString(meshAddress);
				// This put uses the same address key and the same object, so it keeps the registry
				// entry rather than adding one.
				DeviceManager.deviceArray.put(deviceInfo.meshAddress,deviceInfo);

				DeviceManager.getDeviceDao().updateDeviceType(String.valueOf(deviceInfo.type),
						deviceInfo.name, String.valueOf(deviceInfo.meshAddress));
			}
			else
			{
				// With an unchanged type, nothing is persisted and the device is only refreshed.
				deviceInfo.update();

			}
		}

	}

}
