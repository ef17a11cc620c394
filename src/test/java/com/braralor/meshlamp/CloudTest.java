package com.braralor.meshlamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.braralor.meshlamp.service.TelinkLightService;
import com.braralor.meshlamp.ui.activity.MainActivity;
import com.telink.bluetooth.light.LightService;
import com.tuya.smart.common.DeviceManager;
import com.tuya.smart.sdk.TuyaBlueMesh;
import com.tuya.smart.sdk.api.bluemesh.IMeshDevListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** Issue 7: signed in, Bluetooth off: the cloud's sub-devices and its pushes drive the home list. */
@RunWith(RobolectricTestRunner.class)
public class CloudTest {
    private static final int ON = R.drawable.common_device_on;
    private static final int OFF = R.drawable.common_device_off;
    private static final int OFFLINE = R.drawable.common_device_offline;

    @Test
    public void subDevicesAndCloudPushesUpdateTheList() throws Exception {
        Harness.fresh();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        MainActivity home = Harness.home(true);
        assertFalse(TelinkLightService.Instance().isLogin());
        RecyclerView list = home.findViewById(R.id.screen_rv_device_list);
        // Bluetooth-only lamps, online (lamp 7 carries the gateway, lamp 8 is offline).
        assertEquals(Arrays.asList(ON, ON, OFF, ON, ON, OFF), Arrays.asList(icons(list).values().toArray()));

        LightService.lamp(2).on = false;
        TuyaBlueMesh.lampChanged(LightService.lamp(2));
        LightService.lamp(3).on = true;
        LightService.lamp(3).brightness = 30;
        TuyaBlueMesh.lampChanged(LightService.lamp(3));
        LightService.lamp(4).removed = true;
        TuyaBlueMesh.lampChanged(LightService.lamp(4));
        Harness.idle(0);
        Map<String, Integer> shown = icons(list);
        assertEquals(OFF, (int) shown.get("light-2"));
        assertEquals(ON, (int) shown.get("light-3"));
        assertEquals(30, DeviceManager.deviceArray.get(3).brightness);
        assertEquals(OFFLINE, (int) shown.get("light-4"));

        Field field = MainActivity.class.getDeclaredField("mIMeshDevListener");
        field.setAccessible(true);
        ((IMeshDevListener) field.get(home)).onStatusChanged(Collections.singletonList("4"), Collections.singletonList("5"));
        shown = icons(list);
        assertEquals(ON, (int) shown.get("light-4"));
        assertEquals(OFFLINE, (int) shown.get("light-5"));
    }

    /** Each row's name and the icon it shows. */
    private static Map<String, Integer> icons(RecyclerView list) {
        Harness.rows(list, R.id.screen_tv_item_name);
        Map<String, Integer> icons = new LinkedHashMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView icon = list.getChildAt(i).findViewById(R.id.screen_iv_item_icon);
            icons.put(((TextView) list.getChildAt(i).findViewById(R.id.screen_tv_item_name)).getText().toString(),
                    shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        return icons;
    }
}
