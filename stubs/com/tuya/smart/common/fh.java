// Stand-in for the mesh SDK's notification event: a lamp's reply, or the parsed online status of lamps.
package com.tuya.smart.common;

import com.telink.bluetooth.light.NotificationInfo;
import com.telink.util.Event;

import java.util.List;

public class fh extends Event<String>
{
	private final NotificationInfo info;
	private final List<OnlineStatusNotification.OnlineStatusItem> items;

	public fh(String type, NotificationInfo info, List<OnlineStatusNotification.OnlineStatusItem> items) {
		super(type);
		this.info = info;
		this.items = items;
	}

	public NotificationInfo a() {
		return info;
	}

	public List<OnlineStatusNotification.OnlineStatusItem> b() {
		return items;
	}
}
