// Stand-in for the mesh SDK's device event: a change of the connection to a lamp.
package com.tuya.smart.common;

import com.telink.bluetooth.light.DeviceInfo;
import com.telink.util.Event;

public class fe extends Event<String>
{
	private final DeviceInfo info;

	public fe(String type, DeviceInfo info) {
		super(type);
		this.info = info;
	}

	public DeviceInfo a() {
		return info;
	}
}
