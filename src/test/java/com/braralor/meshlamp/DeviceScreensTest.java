package com.braralor.meshlamp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.braralor.meshlamp.ui.activity.DeviceDetailsActivity;
import com.braralor.meshlamp.ui.activity.MainActivity;
import com.braralor.meshlamp.views.CustomSeekBar;
import com.telink.bluetooth.light.LightService;
import com.tuya.smart.common.MeshTableHelper;
import com.tuya.smart.common.DeviceManager;
import com.tuya.smart.common.SdkUtil;
import com.tuya.smart.common.LightController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

/**
 * The device screens as the home screen opens them (local mode, rows = lamps 1..7 of stubs/lamps.txt,
 * groups first), driving the lamp stand-in through the control pages.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceScreensTest {
    /** Lamp 1 (A101): colour preset, wheel, white presets from DeviceManager.whitePresetShares, brightness bar. */
    @Test
    public void rgbwPageSetsColourWhiteAndBrightness() {
        Harness.fresh();
        DeviceDetailsActivity screen = Harness.device(Harness.home(false), 0);
        LightService.Lamp lamp = LightService.lamp(1);
        assertEquals(0.8f, position(bar(screen)), 0.001f);

        screen.findViewById(R.id.iv_ctrl_2).performClick(); // blue 0xFF02B2FE
        assertLamp(lamp, 2, 178, 254, 0, 0);
        View wheel = screen.findViewById(R.id.custom_view_color_picker_view);
        touch(wheel, wheel.getWidth() - 8, wheel.getHeight() / 2f); // rim at 0 degrees: red
        assertLamp(lamp, 255, 0, 0, 0, 0);

        screen.findViewById(R.id.change_mode).performClick();
        assertEquals(screen.getString(R.string.sun_set), text(screen, R.id.tv_ctrl_1));
        assertEquals(screen.getString(R.string.moon_light), text(screen, R.id.tv_ctrl_7));
        assertEquals(R.drawable.icon_sun_light_color, icon(screen, R.id.iv_ctrl_2));
        screen.findViewById(R.id.iv_ctrl_2).performClick(); // cold 0.3, warm 0.7
        assertLamp(lamp, 0, 0, 0, 178, 76);

        touch(bar(screen), bar(screen).getWidth() / 2f, 0);
        assertEquals(50, lamp.brightness);
    }

    /** The colour reply asked for on start moves wheel and bar; grey 0/0/0 and 255/255/255 replies are ignored. */
    @Test
    public void colourReplyMovesWheelAndBar() {
        Harness.fresh();
        MainActivity home = Harness.home(false);
        LightService.Lamp lamp = LightService.lamp(1);
        lamp.brightness = 30; // the home screen still says 80
        DeviceDetailsActivity screen = Harness.device(home, 0);
        Harness.idle(0);
        assertEquals(0.3f, position(bar(screen)), 0.001f);
        // The wheel's marker stands on the lamp's colour: touched there, it sends that colour back.
        lamp.r = lamp.g = lamp.b = 0;
        View wheel = screen.findViewById(R.id.custom_view_color_picker_view);
        ShadowCanvas.CirclePaintHistoryEvent marker = Harness.drawn(wheel).getDrawnCircle(1);
        touch(wheel, marker.centerX, marker.centerY);
        assertArrayEquals(new float[]{255, 160, 64}, new float[]{lamp.r, lamp.g, lamp.b}, 2f);
        for (int grey : new int[]{0, 255}) {
            lamp.r = lamp.g = lamp.b = grey;
            lamp.brightness = 70;
            LightController.requestColor(1);
            Harness.idle(0);
            assertEquals(0.3f, position(bar(screen)), 0.001f);
        }
    }

    /** Lamps 2 (cold) and 3 (warm): white presets set 100/75/50/25 %, then their own white channel. */
    @Test
    public void fourChannelWhitePresets() {
        Harness.fresh();
        MainActivity home = Harness.home(false);
        int[][] cases = {{2, 0, 255}, {3, 255, 0}}; // address, warm, cold
        for (int[] c : cases) {
            DeviceDetailsActivity screen = Harness.device(home, c[0] - 1);
            LightService.Lamp lamp = LightService.lamp(c[0]);
            screen.findViewById(R.id.iv_ctrl_1).performClick(); // orange 0xFFFC7009
            assertLamp(lamp, 252, 112, 9, 0, 0);
            screen.findViewById(R.id.change_mode).performClick();
            assertEquals("75%", text(screen, R.id.tv_ctrl_2));
            screen.findViewById(R.id.iv_ctrl_2).performClick();
            assertEquals(75, lamp.brightness);
            Harness.idle(300);
            assertLamp(lamp, 0, 0, 0, c[1], c[2]);
        }
    }

    /** Lamps 5 (warm) and 6 (cold): a preset sets the level, then the channel of the type. */
    @Test
    public void singleChannelPresets() {
        Harness.fresh();
        MainActivity home = Harness.home(false);
        int[][] cases = {{5, 255, 0}, {6, 0, 255}}; // address, warm, cold
        for (int[] c : cases) {
            DeviceDetailsActivity screen = Harness.device(home, c[0] - 1);
            LightService.Lamp lamp = LightService.lamp(c[0]);
            // the bar shows the brightness extra (40, and 0 for the lamp that is off)
            assertEquals(c[0] == 5 ? 0.4f : 0f, position(bar(screen)), 0.001f);
            lamp.warm = c[2]; // the other channel lit, so the change shows
            lamp.cold = c[1];
            assertEquals("25%", text(screen, R.id.tv_ctrl_4));
            screen.findViewById(R.id.iv_ctrl_4).performClick();
            assertEquals(25, lamp.brightness);
            Harness.idle(300);
            assertLamp(lamp, 0, 0, 0, c[1], c[2]);
        }
    }

    /** Lamp 4 (A401): the eighth colour preset; the bar shows the brightness extra. */
    @Test
    public void threeChannelColourPresets() {
        Harness.fresh();
        LightService.Lamp lamp = LightService.lamp(4);
        lamp.brightness = 30;
        lamp.g = lamp.b = 255; // white: its colour reply is ignored and leaves the bar alone
        DeviceDetailsActivity screen = Harness.device(Harness.home(false), 3);
        assertEquals(0.3f, position(bar(screen)), 0.001f);
        screen.findViewById(R.id.iv_ctrl_8).performClick(); // pink 0xFFFFC0CB
        assertLamp(lamp, 255, 192, 203, 0, 0);
    }

    /** Lamp 7 (A701): eight white presets, the eighth button between 4 and 5. */
    @Test
    public void warmCoolPresets() {
        Harness.fresh();
        DeviceDetailsActivity screen = Harness.device(Harness.home(false), 6);
        LightService.Lamp lamp = LightService.lamp(7);
        assertEquals(0.9f, position(bar(screen)), 0.001f);
        assertEquals(screen.getString(R.string.morning), text(screen, R.id.tv_ctrl_8));
        screen.findViewById(R.id.iv_ctrl_8).performClick(); // cold 0.68, warm 0.32
        assertLamp(lamp, 0, 0, 0, 81, 173);
        screen.findViewById(R.id.iv_ctrl_7).performClick(); // pure white
        assertLamp(lamp, 0, 0, 0, 0, 255);
    }

    /** A group (0x8002: lamps 4 and 5) drives each member; the bar starts full; More shows nothing. */
    @Test
    public void groupDrivesItsMembers() {
        Harness.fresh();
        SdkUtil.saveAccount("user@example.com");
        MeshTableHelper.getInstance().addDefaultMesh();
        DeviceManager.getGroupDao().insertGroup("Hall", "32770", "", "", "", "0", "0", "");
        DeviceDetailsActivity screen = Harness.device(Harness.home(false), 0);
        Harness.idle(50);
        assertEquals(1f, position(bar(screen)), 0.001f);
        screen.findViewById(R.id.iv_ctrl_2).performClick();
        touch(bar(screen), bar(screen).getWidth() / 2f, 0);
        for (int address : new int[]{4, 5}) {
            assertLamp(LightService.lamp(address), 2, 178, 254, 0, 0);
            assertEquals(50, LightService.lamp(address).brightness);
        }
        assertEquals(80, LightService.lamp(1).brightness);
        assertEquals(0, Harness.rows(screen.findViewById(R.id.more_function_list), R.id.breath_text).size());
    }

    private static CustomSeekBar bar(Activity screen) {
        return screen.findViewById(R.id.csGrayLevel);
    }

    /** Where the bar draws its thumb, 0..1. */
    private static float position(CustomSeekBar bar) {
        float r = bar.getHeight() / 2f;
        return (Harness.drawn(bar).getDrawnCircle(0).centerX - r) / (bar.getWidth() - 2 * r);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static int icon(Activity screen, int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** A finger lifted at x, y. */
    private static void touch(View view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void assertLamp(LightService.Lamp lamp, int r, int g, int b, int warm, int cold) {
        assertArrayEquals(new int[]{r, g, b, warm, cold}, new int[]{lamp.r, lamp.g, lamp.b, lamp.warm, lamp.cold});
    }
}
