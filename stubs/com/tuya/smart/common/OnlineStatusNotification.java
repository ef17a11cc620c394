// Stand-in for the mesh SDK's online status notification; only its parsed entry is used.
package com.tuya.smart.common;

import com.telink.bluetooth.light.ConnectionStatus;

public class OnlineStatusNotification
{
	/** One lamp of the notification. status 0: the lamp is not reachable. */
	public static class OnlineStatusItem
	{
		public int meshAddress;
		public int status;
		public int brightness;
		public int reserve;
		public ConnectionStatus connectionStatus;
	}
}
