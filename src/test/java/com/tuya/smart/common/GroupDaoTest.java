/*
 * Checks GroupDao rows on the current mesh. In local mode it covers an insert, an update of a row
 * that does not exist, the read-back defaults and repeated deletes, with no cursor left open. In
 * cloud mode it checks that the netId and mesh group are also read. Group addresses go in as
 * decimal strings and come back keyed by number, 32769 being 0x8001.
 */
package com.tuya.smart.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.braralor.meshlamp.Harness;
import com.braralor.meshlamp.ui.activity.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The current mesh's group rows (DeviceManager.getGroupDao()). */
@RunWith(RobolectricTestRunner.class)
public class GroupDaoTest {
    /** The updates the group screens make are in GroupTest; here the rows they never reach. */
    @Test
    public void groupRowLifecycleInLocalMode() {
        Harness.fresh();
        SdkUtil.saveAccount("user@example.com");
        Robolectric.buildActivity(LauncherActivity.class).setup(); // loads the mesh (local mode)
        GroupDao groups = DeviceManager.getGroupDao();
        assertTrue(groups.insertGroup("Living", "32769", "", "", null, "3", "77", "") > 0);
        // The update and the name query target 32770, which was never inserted, so nothing changes
        // and the name is null.
        assertEquals(0, groups.updateGroupName("Hall", "32770"));
        assertNull(groups.queryGroupName("32770"));
        GroupInfo group = groups.queryAllGroups().get(0x8001);
        assertTrue(group.scene.isEmpty()); // null text
        assertEquals(0L, group.netId); // GNetId is read only in cloud mode
        assertNull(group.meshGroup);

        // A second delete of the same row removes nothing and returns 0; openCursors counts
        // CloseGuard reports, so 0 means every query closed its cursor.
        assertEquals(1, groups.deleteGroup("32769"));
        assertEquals(0, groups.queryAllGroups().size());
        assertEquals(0, groups.deleteGroup("32769"));
        assertEquals(0, Harness.openCursors());
    }

    @Test
    public void cloudModeReadsTheCloudGroup() {
        Harness.fresh();
        Harness.signIn("user@example.com", "secret1");
        // After a cloud sign-in the read also fills netId from the seventh argument and sets a
        // mesh group; empty text gives no devices and an empty key bind.
        DeviceManager.getGroupDao().insertGroup("Hall", "32770", "", "", "", "0", "1234", "");
        GroupInfo group = DeviceManager.getGroupDao().queryAllGroups().get(0x8002);
        assertEquals(1234L, group.netId);
        assertNotNull(group.meshGroup);
        assertEquals(0, group.devices.size()); // empty text
        assertTrue(group.ctrlKeyBind.isEmpty());
    }
}
