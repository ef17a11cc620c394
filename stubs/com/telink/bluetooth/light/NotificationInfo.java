// Stand-in for the mesh SDK's NotificationInfo: a lamp's reply (source address and payload).
package com.telink.bluetooth.light;

public class NotificationInfo {
    public int src;
    public byte[] params;
}
