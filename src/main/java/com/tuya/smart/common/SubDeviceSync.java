/*
 * Syncs Bluetooth mesh sub-devices from the cloud SDK into the local device lists.
 * requestSubDevList asks the SDK to fetch the list in cloud mode. loadSubDevices then reads the
 * SDK's cached list: it updates or creates entries for online pure-Bluetooth devices and counts
 * hybrid devices whose Wi-Fi is online. When that count is zero it marks everything offline. New
 * devices go into DeviceManager.deviceArray, the caller's array and the device table.
 */
package com.tuya.smart.common;

import android.util.Log;
import android.util.SparseArray;

import com.alibaba.fastjson.JSONObject;
import com.telink.bluetooth.light.ConnectionStatus;
import com.tuya.smart.sdk.api.bluemesh.IBlueMeshGetSubDevListCallback;
import com.tuya.smart.sdk.bean.BlueMeshSubDevBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SubDeviceSync
{
	/**
	 * Shared static counter that loadSubDevices resets at its start and reads at its end.
	 */
	private static int wifiOnlineCount = 0;

	public static void requestSubDevList() {
		// Does nothing when no mesh object is set or the SDK is not in cloud mode.
		if(DeviceManager.tuyaBlueMesh != null && SdkUtil.isCloudMode()) {    //同步云端子设备数据
			DeviceManager.tuyaBlueMesh.getSubDevList( new IBlueMeshGetSubDevListCallback() {
				@Override
				public void onSuccess( ArrayList<BlueMeshSubDevBean> mDeviceBeen) {

				}

				@Override
				public void onError( String errorCode, String error) {
					// On failure only the error message text is passed to SdkUtil.handleError.
					SdkUtil.handleError(error);

				}
			} );
		}
	}

	public static SparseArray<DeviceInfo2> loadSubDevices(SparseArray<DeviceInfo2> deviceSparseArray) {
		wifiOnlineCount = 0;

		// tuyaBlueMesh is used here without a null check, so it must already be set.
		List<BlueMeshSubDevBean> tuyaDeviceBeen = DeviceManager.tuyaBlueMesh.getMeshSubDevList();
		Log.i( "neu_data", JSONObject.toJSONString( tuyaDeviceBeen ) );
		if (tuyaDeviceBeen != null && tuyaDeviceBeen.size() > 0) {
			for (BlueMeshSubDevBean blueMeshSubDevBean : tuyaDeviceBeen) {
				// Pure Bluetooth means a Bluetooth module and no Wi-Fi module; beans with no
				// Bluetooth module match neither branch and are skipped.
				if (blueMeshSubDevBean.getModuleMap().getBluetooth() != null && blueMeshSubDevBean.getModuleMap().getWifi() == null) { // 只加载纯蓝牙设备
					if (blueMeshSubDevBean.getModuleMap().getBluetooth().getIsOnline()) {
						String nodeId = blueMeshSubDevBean.getNodeId();
						// The node id is hex text, e.g. "1a" gives mesh address 26.
						Integer addressInt = Integer.parseInt( nodeId, 16 );
						Map<String, Object> dpsMap = blueMeshSubDevBean.getDps();
						// Devices without a "1" entry in their dps map are skipped, even when
						// online.
						if (dpsMap != null && dpsMap.containsKey( "1" )) {
							Boolean isOn = (Boolean) blueMeshSubDevBean.getDps().get( "1" );
							int brightness = 0;
							// Brightness is read from dps "3" only when the device is on; a device
							// that is off gets 0.
							if (isOn) {
								brightness = (Integer) blueMeshSubDevBean.getDps().get( "3" );
							}
							DeviceInfo2 deviceInfo = DeviceManager.deviceArray.get( addressInt );
							if (deviceInfo != null) {
								deviceInfo.connectionStatus = isOn ? ConnectionStatus.ON : ConnectionStatus.OFF;
								deviceInfo.brightness = brightness;
								deviceInfo.name = blueMeshSubDevBean.getName();
								deviceInfo.devId = blueMeshSubDevBean.getDevId();
								deviceInfo.update();

								// An existing registry object is refreshed and put into the
								// caller's array, so its type and group data are kept.
								deviceSparseArray.put( deviceInfo.meshAddress, deviceInfo );
							} else { // 新设备
								DeviceInfo2 device = new DeviceInfo2();
								device.connectionStatus = isOn ? ConnectionStatus.ON : ConnectionStatus.OFF;
								device.brightness = brightness;
								device.groupArray = new SparseArray<>();
								device.type = SdkUtil.getTypeByProductId( blueMeshSubDevBean.getProductId() );
								device.extra = new DeviceExtra();
								device.name = blueMeshSubDevBean.getName();
								device.productId = blueMeshSubDevBean.getProductId();
								device.devId = blueMeshSubDevBean.getDevId();
								device.meshAddress = addressInt;
								device.update();

								// The new row stores the type as text and carries devId and
								// productId in the last two fields.
								DeviceManager.getDeviceDao().insertDevice( device.name,
										Integer.toString( device.meshAddress ),
										"", "", 0, 0, 0,
										0, 0, Integer.toString( device.type ), "", device.brightness, "0.0", "", "", device.devId, device.productId );

								// append behaves like put but is cheaper when the key is larger
								// than every key already present.
								DeviceManager.deviceArray.append( device.meshAddress, device );
								deviceSparseArray.append( device.meshAddress, device );
							}
						}
					}
				} else if (blueMeshSubDevBean.getModuleMap().getWifi() != null && blueMeshSubDevBean.getModuleMap().getBluetooth() != null) { // 支持wifi和蓝牙混合设备
					if (blueMeshSubDevBean.getModuleMap().getWifi().getIsOnline()) {
						wifiOnlineCount++;
					}
				}

			}
			// This runs after every bean is seen. If no hybrid device's Wi-Fi is online, every
			// entry, including those just set ON or OFF, becomes OFFLINE. It is not reached when
			// the list is null or empty.
			if (wifiOnlineCount <= 0) { //没有在线的wifi混合设备时，全部设为离线
				setAllOffline( deviceSparseArray );
			}
		}

		return deviceSparseArray;
	}

	private static void setAllOffline(SparseArray<DeviceInfo2> deviceSparseArray) {
		if (deviceSparseArray != null) {
			for (int i = 0; i < deviceSparseArray.size(); i++) {
				DeviceInfo2 deviceInfo = deviceSparseArray.valueAt( i );
				// Each value in the array is refreshed, so all entries must be non-null.
				deviceInfo.connectionStatus = ConnectionStatus.OFFLINE;
				deviceInfo.update();
			}
		}
	}
}
