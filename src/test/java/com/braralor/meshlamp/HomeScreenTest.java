/*
 * Drives the home screen in local mode through Harness: each test starts from Harness.fresh, opens
 * MainActivity with a stored account, lets the main looper run so mesh status reaches the list,
 * then reads the list's name rows or the intents it starts. The first test follows lamps going
 * offline and then the mesh logging out. The second sends a Bluetooth off and on broadcast. The
 * third covers the settings icon and a scroll back to the top. Rows appear in address order, so
 * TYPED runs from lamp 1 to lamp 7.
 */
package com.braralor.meshlamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.braralor.meshlamp.application.MeshLampApplication;
import com.braralor.meshlamp.service.TelinkLightService;
import com.braralor.meshlamp.ui.activity.MainActivity;
import com.braralor.meshlamp.ui.activity.SettingActivity;
import com.telink.bluetooth.light.ConnectionStatus;
import com.telink.bluetooth.light.LightService;
import com.tuya.smart.common.DeviceInfo2;
import com.tuya.smart.common.DeviceManager;
import com.tuya.smart.common.fe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The home screen in local mode (account stored, not signed in) on the stand-in mesh. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * Expected names once every online lamp has reported its type: the type name replaces the
     * default prefix and keeps the address suffix, so lamp 4 reads RGB light-4.
     */
    private static final List<String> TYPED = Arrays.asList("RGBCW light-1", "Four-channel cold light-2",
            "Four-channel warm light-3", "RGB light-4", "Warm light-5", "Cold light-6", "CW light-7");

    @Test
    public void listsTheOnlineLampsUnderTheirTypeNames() {
        Harness.fresh();
        MainActivity home = Harness.home(false);
        RecyclerView list = home.findViewById(R.id.screen_rv_device_list);
        // Each lamp is new (41215, "light-N"), asked for its type, renamed and stored; lamp 8 is offline.
        assertEquals(TYPED, Harness.rows(list, R.id.screen_tv_item_name));
        // queryAllDevices is keyed by mesh address, so get(4) is lamp 4's stored row, and its type
        // 0xA401 matches the RGB name the list shows.
        DeviceInfo2 stored = DeviceManager.getDeviceDao().queryAllDevices().get(4);
        assertEquals("RGB light-4", stored.name);
        assertEquals(0xA401, stored.type);

        // Lamp 3 leaves the mesh while lamp 4 only switches off; after the two-second poll the off
        // lamp stays listed with status OFF and only lamp 3's row goes.
        LightService.lamp(3).online = false;
        LightService.lamp(4).on = false;
        Harness.idle(2000);
        assertEquals(ConnectionStatus.OFF, DeviceManager.deviceArray.get(4).connectionStatus);
        List<String> left = new ArrayList<>(TYPED);
        left.remove("Four-channel warm light-3");
        assertEquals(left, Harness.rows(list, R.id.screen_tv_item_name));

        // Idle mode makes the service drop its login, and three seconds of looper time let the
        // offline status reach every lamp, so the list ends empty.
        TelinkLightService.Instance().idleMode(true); // the mesh logs out: status 4, then offline
        Harness.idle(3000);
        assertEquals(Collections.emptyList(), Harness.rows(list, R.id.screen_tv_item_name));
        assertFalse(DeviceManager.deviceArray.get(1).online);
    }

    @Test
    public void bluetoothOffToastsAndOnReconnects() {
        Application app = Harness.fresh();
        MainActivity home = Harness.home(false);
        View bar = home.findViewById(R.id.pb_login);
        // Each status event is recorded together with the progress bar's visibility at the moment
        // it fires, so the assertion below can check when the bar shows relative to each status.
        List<String> seen = new ArrayList<>();
        ((MeshLampApplication) app).addEventListener("com.telink.bluetooth.light.EVENT_STATUS_CHANGED",
                e -> seen.add(((fe) e).a().status + (bar.getVisibility() == View.VISIBLE ? " shown" : " hidden")));

        // The shadow adapter is disabled before the broadcast so the receiver sees Bluetooth off;
        // idle(0) delivers the broadcast and its toast.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        Harness.idle(0);
        assertEquals(app.getString(R.string.ble_close), ShadowToast.getTextOfLatestToast());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        // Three seconds of looper time let the reconnect and login finish before the toast,
        // events, login flag and list are checked.
        Harness.idle(3000);
        assertEquals(app.getString(R.string.ble_open), ShadowToast.getTextOfLatestToast());
        // The old login ends, the bar shows while connecting and goes at login.
        assertEquals(Arrays.asList("4 hidden", "0 shown", "3 hidden"), seen);
        assertTrue(TelinkLightService.Instance().isLogin());
        assertEquals(TYPED, Harness.rows(home.findViewById(R.id.screen_rv_device_list), R.id.screen_tv_item_name));
    }

    @Test
    public void settingsIconOpensSettingsOnceAndTitleScrollsToTop() {
        Harness.fresh();
        MainActivity home = Harness.home(false);
        // The first tap starts SettingActivity with page_type 0; once that activity has been
        // created, a second tap starts nothing.
        home.findViewById(R.id.enter_setting).performClick();
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(0, settings.getIntExtra("page_type", -1));
        Robolectric.buildActivity(SettingActivity.class, settings).setup();
        home.findViewById(R.id.enter_setting).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());

        RecyclerView list = home.findViewById(R.id.screen_rv_device_list);
        LinearLayoutManager rows = (LinearLayoutManager) list.getLayoutManager();
        // scrollToPosition only takes effect on the next layout, and the 300-pixel list holds just
        // a few rows, so the first visible row moves past 0; the title tap must bring it back to
        // 0.
        list.scrollToPosition(6);
        layoutShort(list);
        assertTrue(rows.findFirstVisibleItemPosition() > 0);
        home.findViewById(R.id.rl_main_top_title).performClick();
        layoutShort(list);
        assertEquals(0, rows.findFirstVisibleItemPosition());
    }

    /** A list only a few rows high. */
    private static void layoutShort(RecyclerView list) {
        // Exact 1080 by 300 specs, unlike the unspecified ones in Harness.rows, keep the list
        // short so not every row is laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 300);
    }
}
