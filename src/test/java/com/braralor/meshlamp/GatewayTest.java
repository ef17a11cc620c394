/*
 * Robolectric tests of the gateway Wi-Fi setup page, opened as MoreActivity with page_type 0 and
 * mesh address 7. gatewayPage signs in, joins a Wi-Fi network through the shadow WifiManager and
 * builds the activity. Each test then types a password, taps the start button and advances time
 * with Harness.idle. The progress bar is read through what it draws: shown() gives its text and
 * filled() the width of its second rectangle. A successful run is checked in the current mesh's
 * gatewayData.
 */
package com.braralor.meshlamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.braralor.meshlamp.ui.activity.MoreActivity;
import com.braralor.meshlamp.views.NewCustomSeekBar;
import com.telink.bluetooth.light.LightService;
import com.tuya.smart.common.DeviceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Map;

/** The gateway network page (More, page_type 0) against the cloud stand-in's activator. */
@RunWith(RobolectricTestRunner.class)
public class GatewayTest {
    @Test
    public void configuresTheGatewayAfterARetryAndStoresItsId() {
        Application app = Harness.fresh();
        MoreActivity page = gatewayPage(app, "HomeNet").get();
        assertEquals("HomeNet", ((TextView) page.findViewById(R.id.current_network_ssid)).getText().toString());
        Button start = page.findViewById(R.id.begin_config);
        NewCustomSeekBar progress = page.findViewById(R.id.config_gateway_progress);

        ((EditText) page.findViewById(R.id.current_network_password)).setText("short");
        // A five-character password fails at once: after one idle pass the button reads Retry and
        // the bar draws Fail.
        start.performClick();
        Harness.idle(0);
        assertEquals("Retry", start.getText().toString());
        assertEquals("Fail", shown(progress));

        ((EditText) page.findViewById(R.id.current_network_password)).setText("password1");
        start.performClick();
        // Progress follows a timeline: 90 % at 1.5 s, 98 % at 2.5 s, still Configuring at 3 s and
        // Success at 4 s.
        Harness.idle(1500);
        assertEquals(90, filled(progress));
        Harness.idle(1000);
        assertEquals(98, filled(progress));
        Harness.idle(500);
        assertEquals("Configuring", start.getText().toString());
        Harness.idle(1000);
        assertEquals("Success", start.getText().toString());
        assertEquals("Success", shown(progress));
        // The gateway id is stored in the mesh table under the current mesh's name, as both key
        // and value.
        Map<String, String> gateways = DeviceManager.getMeshDao().queryAllMeshes().get(DeviceManager.getInstance().getCurrentMesh().name).gatewayData;
        assertEquals(1, gateways.size());
        String id = gateways.keySet().iterator().next();
        assertTrue(id.startsWith("gw"));
        assertEquals(id, gateways.get(id));
        // After success, the same button closes the page.
        start.performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void noAnswerFailsAtHundredNoSsidStartsNothingLeavingStopsIt() {
        Application app = Harness.fresh();
        LightService.lamp(7).online = false; // the gateway lamp is out of reach
        ActivityController<MoreActivity> screen = gatewayPage(app, "HomeNet");
        MoreActivity page = screen.get();
        Button start = page.findViewById(R.id.begin_config);
        NewCustomSeekBar progress = page.findViewById(R.id.config_gateway_progress);
        ((EditText) page.findViewById(R.id.current_network_password)).setText("password1");
        start.performClick();
        // With no answer the fill is only between 40 and 60 % at 50 s, and at 101 s in all it is
        // full with Fail.
        Harness.idle(50_000);
        assertTrue(filled(progress) > 40 && filled(progress) < 60);
        // A tap while configuring starts nothing new and only toasts Configuring.
        start.performClick();
        assertEquals("Configuring", ShadowToast.getTextOfLatestToast());
        Harness.idle(51_000);
        assertEquals(100, filled(progress));
        assertEquals("Retry", start.getText().toString());
        assertEquals("Fail", shown(progress));

        LightService.lamp(7).online = true;
        shadowOf(wifi(app)).setConnectionInfo(ShadowWifiInfo.newInstance()); // Wi-Fi left
        // With no SSID the attempt ends in Fail within 5 s and stores no gateway, even though lamp
        // 7 is back online.
        start.performClick();
        Harness.idle(5000);
        assertEquals("Retry", start.getText().toString());
        assertEquals("Fail", shown(progress));
        assertTrue(DeviceManager.getInstance().getCurrentMesh().gatewayData.isEmpty());

        joinWifi(app, "HomeNet");
        start.performClick();
        start.performClick(); // a second tap before the token: one configuration, stopped when left
        Harness.idle(1000);
        screen.pause().stop().destroy(); // left while it runs
        // After the destroy, 100 s of idling lets any pending steps run, yet gatewayData must stay
        // empty.
        Harness.idle(100_000);
        assertTrue(DeviceManager.getInstance().getCurrentMesh().gatewayData.isEmpty());
    }

    @Test
    public void leftJustAfterSuccessKeepsTheGateway() {
        Application app = Harness.fresh();
        ActivityController<MoreActivity> screen = gatewayPage(app, "HomeNet");
        ((EditText) screen.get().findViewById(R.id.current_network_password)).setText("password1");
        screen.get().findViewById(R.id.begin_config).performClick();
        Harness.idle(3500); // bound, the label still reads Configuring
        screen.pause().stop().destroy();
        // Destroyed at 3.5 s, after binding but before the label turns to Success at 4 s, the page
        // still leaves one gateway stored.
        Harness.idle(1000);
        assertEquals(1, DeviceManager.getInstance().getCurrentMesh().gatewayData.size());
    }

    /** Signed in (a cloud token needs it), the phone on that Wi-Fi, the page as More opens it. */
    private static ActivityController<MoreActivity> gatewayPage(Application app, String ssid) {
        Harness.signIn("user@example.com", "secret1");
        joinWifi(app, ssid);
        // Mesh address 7 is the lamp whose online flag the second test clears to cut off the
        // gateway.
        Intent intent = new Intent(app, MoreActivity.class).putExtra("page_type", 0).putExtra("mCurrMeshAddress", 7);
        return Robolectric.buildActivity(MoreActivity.class, intent).setup();
    }

    /**
     * Builds a WifiInfo with the given SSID and sets it as the shadow WifiManager's connection
     * info, which the page shows as the current network.
     */
    private static void joinWifi(Application app, String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi(app)).setConnectionInfo(info);
    }

    private static WifiManager wifi(Application app) {
        return (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    }

    /** The text the bar draws. */
    private static String shown(NewCustomSeekBar bar) {
        // Reads the first text drawn on the bar's shadow canvas, such as Fail or Success.
        return Harness.drawn(bar).getDrawnTextEvent(0).text;
    }

    /** The share of the bar drawn filled, in percent. */
    private static int filled(NewCustomSeekBar bar) {
        // Right edge of the second drawn rectangle over the bar width, rounded: right 486 on a
        // width of 540 gives 90.
        return Math.round(100 * Harness.drawn(bar).getDrawnRect(1).right / bar.getWidth());
    }
}
