package com.braralor.meshlamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.braralor.meshlamp.ui.activity.LauncherActivity;
import com.braralor.meshlamp.ui.activity.MainActivity;
import com.tuya.smart.common.DeviceManager;
import com.tuya.smart.common.SdkUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The launcher's sign-in, the start with a stored account, the relaunch without state. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    @Test
    public void signsInThenStartsStraightToTheHomeScreenOrRelaunches() {
        Application app = Harness.fresh();
        assertNull(Harness.signIn("user@example.com", ""));
        assertEquals(app.getString(R.string.screen_fill_all), ShadowToast.getTextOfLatestToast());
        assertNull(Harness.signIn("user@example.com", "12345"));
        assertEquals("wrong account or password", ShadowToast.getTextOfLatestToast());
        assertEquals("", SdkUtil.getUserName());

        Intent main = Harness.signIn("user@example.com", "secret1");
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("user@example.com", SdkUtil.getUserName());
        assertNotNull(DeviceManager.tuyaBlueMesh);

        // The next start (a new process: no cloud session, no state) skips the form.
        Harness.fresh();
        LauncherActivity again = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertNull(again.findViewById(R.id.screen_btn_sign_in));
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Lumivo", DeviceManager.getInstance().getCurrentMesh().name);
        assertNotNull(DeviceManager.deviceArray);
        assertNotNull(DeviceManager.groupArray);

        // A new process that brings the home screen back directly has no state: the launcher loads it.
        Harness.fresh();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).create();
        assertTrue(home.get().isFinishing());
        assertEquals(LauncherActivity.class.getName(), shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
        home.destroy(); // Android's next step after finish() in onCreate
    }
}
