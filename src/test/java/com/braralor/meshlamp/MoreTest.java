/*
 * Opens lamp 1's device screen from the local home list, checks that its More list offers only the
 * gateway function, and follows that function's tap to MoreActivity.
 */
package com.braralor.meshlamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.braralor.meshlamp.ui.activity.DeviceDetailsActivity;
import com.braralor.meshlamp.ui.activity.MoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** The More part of a lamp's device screen (the group case is in DeviceScreensTest). */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {
    @Test
    public void listsTheTypesFunctionsAndOpensThePage() {
        Harness.fresh();
        DeviceDetailsActivity screen = Harness.device(Harness.home(false), 0);
        RecyclerView list = screen.findViewById(R.id.more_function_list);
        assertEquals(Collections.singletonList(screen.getString(R.string.common_more_gateway)),
                Harness.rows(list, R.id.breath_text));

        // The tap goes to the row's image, not the row itself; the intent carries mesh address 1,
        // and the page built from it shows the begin_config view.
        list.getChildAt(0).findViewById(R.id.breath_img).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(MoreActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("mCurrMeshAddress", 0));
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class, intent).setup().get();
        assertTrue(more.findViewById(R.id.begin_config).isShown()); // MeshNetWorkDeviceFragment
    }
}
