package com.tuya.smart.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.SparseArray;

import com.braralor.meshlamp.Harness;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.ui.activity.MainActivity;
import com.telink.bluetooth.light.ConnectionStatus;
import com.telink.bluetooth.light.LightService;
import com.telink.bluetooth.light.NotificationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The mesh's online-status and type replies merged into the devices (through MainActivity). */
@RunWith(RobolectricTestRunner.class)
public class DeviceStatusUpdaterTest {
    private static List<String> shown(MainActivity home) {
        return Harness.rows(home.findViewById(R.id.screen_rv_device_list), R.id.screen_tv_item_name);
    }

    private static NotificationInfo reply(int src, int... params) {
        NotificationInfo info = new NotificationInfo();
        info.src = src;
        info.params = new byte[params.length];
        for (int i = 0; i < params.length; i++) {
            info.params[i] = (byte) params[i];
        }
        return info;
    }

    @Test
    public void localModeAddsStoresNamesUpdatesAndDropsLamps() {
        Harness.fresh();
        MainActivity home = Harness.home(false);
        // Each reachable lamp is stored, then renamed by its type reply; lamp 8 is offline.
        SparseArray<DeviceInfo2> stored = DeviceManager.getDeviceDao().queryAllDevices();
        assertEquals(7, stored.size());
        assertEquals("RGBCW light-1", stored.get(1).name);
        assertEquals(0xA701, stored.get(7).type);
        assertEquals(Arrays.asList("RGBCW light-1", "Four-channel cold light-2", "Four-channel warm light-3",
                "RGB light-4", "Warm light-5", "Cold light-6", "CW light-7"), shown(home));

        LightService.lamp(2).online = false;
        LightService.lamp(4).on = false;
        Harness.idle(2000);
        assertEquals(ConnectionStatus.OFFLINE, DeviceManager.deviceArray.get(2).connectionStatus);
        assertEquals(ConnectionStatus.OFF, DeviceManager.deviceArray.get(4).connectionStatus);
        assertEquals(6, shown(home).size());
    }

    @Test
    public void cloudModeSkipsLampsTheCloudDoesNotList() {
        Harness.fresh();
        Harness.home(true);
        // Lamp 7 (a Wi-Fi lamp, not loaded from the cloud list) reports online but is not added.
        assertTrue(LightService.lamp(7).online);
        assertNull(DeviceManager.deviceArray.get(7));
        assertNull(DeviceManager.getDeviceDao().queryAllDevices().get(7));
    }

    @Test
    public void typeReplyRenamesOnlyOnANewType() {
        Harness.fresh();
        Harness.home(false);
        DeviceInfo2 lamp = DeviceManager.deviceArray.get(1);
        lamp.name = "Desk";
        DeviceStatusUpdater.updateDeviceType(reply(0x1A01, 0x01, 0xA1, 0x01));
        assertEquals("Desk", lamp.name);
        DeviceStatusUpdater.updateDeviceType(reply(1, 0x02, 0xA4, 0x01)); // not a type reply
        assertEquals(0xA101, lamp.type);
        DeviceStatusUpdater.updateDeviceType(reply(0x1A01, 0x01, 0xA7, 0x01));
        assertEquals("CW light-1", lamp.name);
        DeviceInfo2 stored = DeviceManager.getDeviceDao().queryAllDevices().get(1);
        assertEquals("CW light-1", stored.name);
        assertEquals(0xA701, stored.type);
    }
}
