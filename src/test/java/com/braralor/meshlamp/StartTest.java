package com.braralor.meshlamp;

import static org.junit.Assert.assertEquals;

import com.braralor.meshlamp.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * The program's start (README): the launcher's sign-in, then the home screen on the stand-in's
 * lamps (stubs/lamps.txt), printed row by row.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startsAndShowsTheLamps() {
        Harness.fresh();
        MainActivity home = Harness.home(true);
        List<String> shown = Harness.rows(home.findViewById(R.id.screen_rv_device_list), R.id.screen_tv_item_name);
        System.out.println("Home screen:\n  " + String.join("\n  ", shown));
        // Signed in, the mesh adds no lamp the cloud does not list (7, the gateway lamp); 8 is offline.
        assertEquals(Arrays.asList("light-1", "light-2", "light-3", "light-4", "light-5", "light-6"), shown);
    }
}
