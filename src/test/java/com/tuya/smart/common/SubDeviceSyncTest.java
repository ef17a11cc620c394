package com.tuya.smart.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.DatabaseUtils;
import android.util.SparseArray;

import com.braralor.meshlamp.Harness;
import com.telink.bluetooth.light.ConnectionStatus;
import com.telink.bluetooth.light.LightService;
import com.tuya.smart.android.user.api.ILogoutCallback;
import com.tuya.smart.sdk.TuyaUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The cloud's sub-device list mirrored into the devices and the database. */
@RunWith(RobolectricTestRunner.class)
public class SubDeviceSyncTest {
    private static SparseArray<DeviceInfo2> sync() {
        SubDeviceSync.requestSubDevList();
        Harness.idle(0);
        return SubDeviceSync.loadSubDevices(new SparseArray<>());
    }

    private static long storedRows() {
        return DatabaseUtils.queryNumEntries(MeshDatabaseHelper.getInstance().getDatabase(), ks.h().i().deviceTable);
    }

    @Test
    public void loadsBluetoothOnlyLampsAndGoesOfflineWithoutAGateway() {
        Harness.fresh();
        Harness.signIn("user@example.com", "secret1");
        // Lamps 1-6 are Bluetooth only; 7 carries the (online) gateway; 8 is offline.
        SparseArray<DeviceInfo2> shown = sync();
        assertEquals(6, shown.size());
        assertNull(shown.get(7));
        assertEquals(ConnectionStatus.ON, shown.get(1).connectionStatus);
        assertEquals(80, shown.get(1).brightness);
        assertEquals(ConnectionStatus.OFF, shown.get(3).connectionStatus);
        assertEquals(0, shown.get(3).brightness);
        DeviceInfo2 stored = DeviceManager.getDeviceDao().queryAllDevices().get(4);
        assertEquals(0xA401, stored.type);
        assertEquals("4", stored.devId);
        assertEquals("light-4", stored.name);

        // Known lamps are updated, not stored again; no online gateway: all offline.
        LightService.lamp(7).online = false;
        shown = sync();
        assertEquals(6, shown.size());
        for (int i = 0; i < shown.size(); i++) {
            assertEquals(ConnectionStatus.OFFLINE, shown.valueAt(i).connectionStatus);
        }
        assertEquals(6, storedRows());
    }

    @Test
    public void requestReportsCloudErrors() {
        Harness.fresh();
        Harness.signIn("user@example.com", "secret1");
        // Signed out before the cloud answers.
        TuyaUser.getUserInstance().logout(new ILogoutCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(String code, String error) {
            }
        });
        SubDeviceSync.requestSubDevList();
        Harness.idle(0);
        assertEquals("not signed in", ShadowToast.getTextOfLatestToast());
        // Signed out: nothing is asked.
        ShadowToast.reset();
        SubDeviceSync.requestSubDevList();
        Harness.idle(0);
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
