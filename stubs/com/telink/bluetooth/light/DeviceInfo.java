// Stand-in for the mesh SDK's DeviceInfo: the lamp the phone connects through.
package com.telink.bluetooth.light;

public class DeviceInfo {
    public int meshAddress;
    /** 0 connecting, 3 logged in, 4 logged out. */
    public int status;
}
