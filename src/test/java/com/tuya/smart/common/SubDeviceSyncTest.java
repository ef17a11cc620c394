package com.tuya.smart.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.DatabaseUtils;
import android.util.SparseArray;

import com.braralor.meshlamp.Harness;
import com.telink.bluetooth.light.ConnectionStatus;
import com.telink.bluetooth.light.LightService;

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
        return DatabaseUtils.queryNumEntries(MeshDatabaseHelper.getInstance().getDatabase(), DeviceManager.getInstance().getCurrentMesh().deviceTable);
    }

    @Test
    public void storesLampsAndGoesOfflineWithoutAGateway() {
        Harness.fresh();
        Harness.signIn("user@example.com", "secret1");
        // Which lamps load and their on / off: CloudTest. Lamp 7 carries the (online) gateway.
        SparseArray<DeviceInfo2> shown = sync();
        assertEquals(80, shown.get(1).brightness);
        assertEquals(0, shown.get(3).brightness); // off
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
        Harness.signOut();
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
