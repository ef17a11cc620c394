package com.braralor.meshlamp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.braralor.meshlamp.service.TelinkLightService;
import com.braralor.meshlamp.ui.activity.DeviceDetailsActivity;
import com.braralor.meshlamp.ui.activity.LauncherActivity;
import com.braralor.meshlamp.ui.activity.MainActivity;
import com.telink.bluetooth.light.LightService;
import com.tuya.smart.android.user.api.ILogoutCallback;
import com.tuya.smart.common.DeviceManager;
import com.tuya.smart.common.MeshDatabaseHelper;
import com.tuya.smart.common.SdkUtil;
import com.tuya.smart.sdk.TuyaUser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Runs the program as Android would, from a clean state each test (statics outlive a test). */
public final class Harness {
    private Harness() {
    }

    /** The stand-in's lamps as in stubs/, a new cloud, Bluetooth on, no account, no service. */
    public static Application fresh() {
        Application app = RuntimeEnvironment.getApplication();
        if (TelinkLightService.Instance() != null) {
            TelinkLightService.Instance().onDestroy();
        }
        TuyaUser.reset();
        LightService.reset();
        DeviceManager.deviceArray = null;
        DeviceManager.tuyaBlueMesh = null;
        DeviceManager.groupArray = null;
        DeviceManager.meshMap = null;
        DeviceManager.connectDevice = null;
        DeviceManager.activityMap.clear();
        DeviceManager.ignoreStatusEvents = false;
        DeviceManager.bluetoothPromptShown = false;
        // One database helper a run, as on a phone; each test has a new application and files.
        MeshDatabaseHelper.getInstance().close();
        ReflectionHelpers.setStaticField(MeshDatabaseHelper.class, "instance", null);
        new SdkUtil(app);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        return app;
    }

    /** The cloud session ends; the phone hears of it only when the looper runs. */
    public static void signOut() {
        TuyaUser.getUserInstance().logout(new ILogoutCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(String code, String error) {
            }
        });
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The launcher's sign-in form filled in and sent; returns the intent it starts next. */
    public static Intent signIn(String account, String password) {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        ((EditText) launcher.findViewById(R.id.screen_et_country_code)).setText("86");
        ((EditText) launcher.findViewById(R.id.screen_et_account)).setText(account);
        ((EditText) launcher.findViewById(R.id.screen_et_password)).setText(password);
        launcher.findViewById(R.id.screen_btn_sign_in).performClick();
        idle(0);
        return shadowOf(launcher).getNextStartedActivity();
    }

    /** The home screen: signed in to the cloud, or with an account stored (local mode). */
    public static MainActivity home(boolean cloud) {
        Intent main;
        if (cloud) {
            main = signIn("user@example.com", "secret1");
        } else {
            SdkUtil.saveAccount("user@example.com");
            LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
            main = shadowOf(launcher).getNextStartedActivity();
        }
        return home(main);
    }

    /** MainActivity as the launcher starts it, and at once the service that doInit asks for, as Android would. */
    public static MainActivity home(Intent main) {
        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (service != null) {
            Robolectric.buildService(TelinkLightService.class, service).create();
        }
        idle(3000);
        return home;
    }

    /** Cursors opened and never closed, as Android's CloseGuard reports them. */
    public static long openCursors() {
        return ShadowCloseGuard.getErrors().stream().filter(e -> e.getMessage().contains("Cursor")).count();
    }

    /** What a view draws. */
    public static ShadowCanvas drawn(View view) {
        Canvas canvas = new Canvas();
        view.draw(canvas);
        return shadowOf(canvas);
    }

    /** The names a RecyclerView shows, laid out on a tall screen. */
    public static List<String> rows(RecyclerView list, int nameId) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 8000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(nameId)).getText().toString());
        }
        return names;
    }

    /** Taps row i of the home list (groups first, then the lamps) and opens the device screen it starts. */
    public static DeviceDetailsActivity device(MainActivity home, int row) {
        RecyclerView list = home.findViewById(R.id.screen_rv_device_list);
        rows(list, R.id.screen_tv_item_name);
        list.getChildAt(row).performClick();
        return Robolectric.buildActivity(DeviceDetailsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }
}
