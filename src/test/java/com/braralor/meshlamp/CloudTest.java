/*
 * Robolectric tests of the home list and device screen when signed in to the cloud while Bluetooth
 * is off. Each test starts from Harness.fresh() and opens the signed-in home screen. It then
 * changes fields of the lamp objects from LightService.lamp(n), reports each change with
 * TuyaBlueMesh.lampChanged, and lets Harness.idle run the queued work. Each row's icon is then
 * read back through icons(). The second test switches Bluetooth with bluetooth(), which sets the
 * shadow adapter and broadcasts the state change, and checks that the mesh login ends and comes
 * back.
 */
package com.braralor.meshlamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.braralor.meshlamp.service.TelinkLightService;
import com.braralor.meshlamp.ui.activity.DeviceDetailsActivity;
import com.braralor.meshlamp.ui.activity.MainActivity;
import com.telink.bluetooth.light.LightService;
import com.tuya.smart.common.DeviceManager;
import com.tuya.smart.sdk.TuyaBlueMesh;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** Signed in, Bluetooth off: the cloud's sub-devices and its pushes drive the home list. */
@RunWith(RobolectricTestRunner.class)
public class CloudTest {
    /**
     * Drawable resource ids compared with the resource each row's icon was created from, which is
     * what icons() returns as its values.
     */
    private static final int ON = R.drawable.common_device_on;
    private static final int OFF = R.drawable.common_device_off;
    private static final int OFFLINE = R.drawable.common_device_offline;

    @Test
    public void subDevicesAndCloudPushesUpdateTheList() {
        Harness.fresh();
        // The adapter is disabled before the home screen opens, so the mesh service is never
        // logged in and the rows come from the cloud's data.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        MainActivity home = Harness.home(true);
        assertFalse(TelinkLightService.Instance().isLogin());
        RecyclerView list = home.findViewById(R.id.screen_rv_device_list);
        // Bluetooth-only lamps, online (lamp 7 carries the gateway, lamp 8 is offline).
        assertEquals(Arrays.asList(ON, ON, OFF, ON, ON, OFF), Arrays.asList(icons(list).values().toArray()));

        // Four changes are reported before one idle pass: lamp 2 off, lamp 3 on at brightness 30,
        // lamp 4 removed and lamp 5 offline.
        LightService.lamp(2).on = false;
        TuyaBlueMesh.lampChanged(LightService.lamp(2));
        LightService.lamp(3).on = true;
        LightService.lamp(3).brightness = 30;
        TuyaBlueMesh.lampChanged(LightService.lamp(3));
        LightService.lamp(4).removed = true;
        TuyaBlueMesh.lampChanged(LightService.lamp(4));
        LightService.lamp(5).online = false; // switched off at the wall
        TuyaBlueMesh.lampChanged(LightService.lamp(5));
        Harness.idle(0);
        Map<String, Integer> shown = icons(list);
        assertEquals(OFF, (int) shown.get("light-2"));
        assertEquals(ON, (int) shown.get("light-3"));
        assertEquals(30, DeviceManager.deviceArray.get(3).brightness);
        // A removed lamp shows the same offline icon as one that is out of reach.
        assertEquals(OFFLINE, (int) shown.get("light-4"));
        assertEquals(OFFLINE, (int) shown.get("light-5"));

        // A push carries only the data points that changed: brightness alone, then the on-state alone.
        LightService.lamp(3).brightness = 60;
        TuyaBlueMesh.lampChanged(LightService.lamp(3));
        LightService.lamp(2).on = true;
        TuyaBlueMesh.lampChanged(LightService.lamp(2));
        Harness.idle(0);
        // Brightness 60 is checked on DeviceManager.deviceArray, since lamp 3 stays on and its
        // icon cannot show the change.
        assertEquals(60, DeviceManager.deviceArray.get(3).brightness);
        assertEquals(ON, (int) icons(list).get("light-2"));

        // Lamp 5 coming back online goes from the offline icon to on, keeping the on-state it had
        // before it dropped.
        LightService.lamp(5).online = true;
        TuyaBlueMesh.lampChanged(LightService.lamp(5));
        Harness.idle(0);
        assertEquals(ON, (int) icons(list).get("light-5"));
    }

    /** Bluetooth off ends the mesh login and shows the cloud's view; on, the mesh's status is back. */
    @Test
    public void bluetoothOffShowsTheCloudAndOnLogsInAgain() {
        Application app = Harness.fresh();
        LightService.lamp(7).online = false; // no gateway: the cloud has no lamp on line
        MainActivity home = Harness.home(true);
        RecyclerView list = home.findViewById(R.id.screen_rv_device_list);
        // Bluetooth is left on here, so lamp 1 reads on even though the cloud has no lamp online.
        assertEquals(ON, (int) icons(list).get("light-1"));

        bluetooth(app, false);
        assertFalse(TelinkLightService.Instance().isLogin());
        // With the gateway lamp offline, turning Bluetooth off leaves all six rows showing the
        // offline icon.
        assertEquals(Collections.nCopies(6, OFFLINE), new ArrayList<>(icons(list).values()));
        // Lamp 1 is switched off without a push, so the later OFF icon can only come from the
        // status the mesh reports after logging in again.
        LightService.lamp(1).on = false;
        // Row 0 opens lamp 1; the preset tap still changes the lamp after 3 s while its row keeps
        // the offline icon.
        DeviceDetailsActivity screen = Harness.device(home, 0);
        screen.findViewById(R.id.iv_ctrl_2).performClick(); // blue
        Harness.idle(3000);
        assertEquals(255, LightService.lamp(1).r);
        assertEquals(OFFLINE, (int) icons(list).get("light-1"));

        bluetooth(app, true);
        assertTrue(TelinkLightService.Instance().isLogin());
        assertEquals(OFF, (int) icons(list).get("light-1"));
        assertEquals(ON, (int) icons(list).get("light-2"));
    }

    /**
     * Sets the shadow adapter's enabled flag and also broadcasts ACTION_STATE_CHANGED with the
     * matching STATE_ON or STATE_OFF extra, then idles 3000 ms so the logout or login completes
     * before the caller checks.
     */
    private static void bluetooth(Application app, boolean on) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
        Harness.idle(3000);
    }

    /** Each row's name and the icon it shows. */
    private static Map<String, Integer> icons(RecyclerView list) {
        // Called only for its effect on the list before its children are read; the names it
        // returns are not used.
        Harness.rows(list, R.id.screen_tv_item_name);
        // LinkedHashMap keeps row order, which the first test needs when it compares values() with
        // an ordered list; a repeated name would overwrite the earlier row.
        Map<String, Integer> icons = new LinkedHashMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView icon = list.getChildAt(i).findViewById(R.id.screen_iv_item_icon);
            // Keyed by the row's name text, such as light-2, with the id of the resource the icon
            // drawable was created from as the value.
            icons.put(((TextView) list.getChildAt(i).findViewById(R.id.screen_tv_item_name)).getText().toString(),
                    shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        return icons;
    }
}
