// Stand-in for the mesh SDK's LeBluetooth: access to the phone's Bluetooth adapter.
package com.telink.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

public class LeBluetooth {
    private static final LeBluetooth INSTANCE = new LeBluetooth();

    public static LeBluetooth a() {
        return INSTANCE;
    }

    /** The adapter, or null on a phone without Bluetooth. */
    public BluetoothAdapter b(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }
}
