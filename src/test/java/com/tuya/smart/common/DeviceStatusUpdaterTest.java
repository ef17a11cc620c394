/*
 * Feeds hand-built notifications to DeviceStatusUpdater.updateDeviceType after the local home
 * screen has loaded lamp 1, and checks that only a reply with a changed type renames the lamp, in
 * memory and in storage.
 */
package com.tuya.smart.common;

import static org.junit.Assert.assertEquals;

import com.braralor.meshlamp.Harness;
import com.telink.bluetooth.light.NotificationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A lamp's type reply merged into the devices (the online-status path is in HomeScreenTest and StartTest). */
@RunWith(RobolectricTestRunner.class)
public class DeviceStatusUpdaterTest {
    /**
     * Each int is cast to a byte, keeping its low eight bits, so 0xA1 fits even though it exceeds
     * Byte.MAX_VALUE.
     */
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
    public void typeReplyRenamesOnlyOnANewType() {
        Harness.fresh();
        Harness.home(false);
        DeviceInfo2 lamp = DeviceManager.deviceArray.get(1);
        lamp.name = "Desk";
        // This reply repeats lamp 1's current type 0xA101, so the custom name is kept; the later
        // reply's bytes 0xA7, 0x01 give type 0xA701 and the CW name, which is also written to
        // storage.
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
