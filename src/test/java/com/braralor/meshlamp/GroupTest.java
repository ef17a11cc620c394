/*
 * Robolectric tests of the group manager screen for one group at address 0x8001 (stored as 32769)
 * with lamps 1 and 2 as members. openManager inserts the group row, reloads groups and
 * long-presses the group's home-list row. It then builds GroupManagerActivity from the intent that
 * press started, and keeps the controller and activity in fields for the tests and helpers. The
 * tests rename the group, choose its icon, toggle controller keys and edit members. Each checks
 * the screen, DeviceManager's in-memory arrays, the group table and the lamp objects of
 * LightService.
 */
package com.braralor.meshlamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.braralor.meshlamp.ui.activity.GroupEditDevActivity;
import com.braralor.meshlamp.ui.activity.GroupManagerActivity;
import com.braralor.meshlamp.ui.activity.MainActivity;
import com.telink.bluetooth.light.LightService;
import com.tuya.smart.common.DeviceManager;
import com.tuya.smart.common.GroupIconLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * A group of the table (lamps 1 and 2, key k1, as the stand-in's group 0x8001), managed
 * from its row's long press on the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupTest {
    /**
     * 0x8001 equals 32769, the string openManager inserts, and is the key the tests use for
     * groupArray and queryAllGroups().
     */
    private static final int GROUP = 0x8001;
    /**
     * Set by openManager; the member test pauses, stops and later restarts it around the edit
     * screen.
     */
    private ActivityController<GroupManagerActivity> controller;
    private GroupManagerActivity manager;

    /**
     * cloud chooses the signed-in home screen; the group row is inserted after that screen opens,
     * hence loadGroups and notifyDataSetChanged before the row is looked up.
     */
    private void openManager(boolean cloud) {
        Harness.fresh();
        MainActivity home = Harness.home(cloud);
        // Members [1,2], icon "2" (shown as 2.png) and key list [32769], which the summary shows
        // as k1.
        DeviceManager.getGroupDao().insertGroup("Hall", "32769", "[1,2]", null, null, "2", "7", "[32769]");
        DeviceManager.getInstance().loadGroups();
        RecyclerView list = home.findViewById(R.id.screen_rv_device_list);
        list.getAdapter().notifyDataSetChanged();
        // The row is found by its name, since its position among the rows isn't fixed here.
        int row = Harness.rows(list, R.id.screen_tv_item_name).indexOf("Hall");
        // The long press must report itself handled; the activity it started is then built from
        // its intent.
        assertTrue(list.getChildAt(row).performLongClick());
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(GroupManagerActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(GroupManagerActivity.class, intent).setup();
        manager = controller.get();
    }

    private String title() {
        return ((TextView) manager.findViewById(R.id.tv_manager_group_name)).getText().toString();
    }

    /**
     * Clicks a settings row and returns the latest dialog shown, which is the one that click
     * opened.
     */
    private Dialog open(int rowId) {
        manager.findViewById(rowId).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static void confirmName(Dialog dialog, String name) {
        ((EditText) dialog.findViewById(R.id.edt_change_group_name_input)).setText(name);
        dialog.findViewById(R.id.btn_confirm).performClick();
    }

    @Test
    public void renameSavesTheNameAndRefusesAnEmptyOne() {
        openManager(false);
        assertEquals("Hall", title());
        Dialog dialog = open(R.id.llayout_group_name);
        confirmName(dialog, " ");
        assertEquals(manager.getString(R.string.name_can_not_null), ShadowToast.getTextOfLatestToast());
        assertEquals("Hall", DeviceManager.getGroupDao().queryGroupName("32769"));
        confirmName(dialog, "Porch");
        assertEquals("Porch", title());
        assertEquals("Porch", DeviceManager.getGroupDao().queryGroupName("32769"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void signedInRenameWaitsForTheCloud() {
        openManager(true);
        confirmName(open(R.id.llayout_group_name), "Porch");
        assertEquals("Hall", title());
        Harness.idle(0);
        assertEquals("Porch", title());
        assertEquals("Porch", DeviceManager.getGroupDao().queryGroupName("32769"));
        // The cloud session ends before the cloud answers: its error code, the name stays.
        Harness.signOut();
        // After sign-out the cloud's USER_NOT_LOGIN code is toasted, the title and table keep
        // Porch, and the dialog stays open for another try.
        Dialog dialog = open(R.id.llayout_group_name);
        confirmName(dialog, "Attic");
        Harness.idle(0);
        assertEquals("USER_NOT_LOGIN", ShadowToast.getTextOfLatestToast());
        assertEquals("Porch", title());
        assertEquals("Porch", DeviceManager.getGroupDao().queryGroupName("32769"));
        assertTrue(dialog.isShowing());
    }

    /**
     * The icon view is read as a BitmapDrawable so its pixels can be compared with an asset
     * through sameAs.
     */
    private Bitmap shownIcon() {
        return ((BitmapDrawable) ((ImageView) manager.findViewById(R.id.iv_manager_group_icon)).getDrawable()).getBitmap();
    }

    /**
     * Opens the icon chooser, lays its grid out at 1080 by 4000 so every icon has a child, checks
     * one child per loadAll() icon, taps child index, then presses the given button.
     */
    private void pickIcon(int index, int buttonId) {
        Dialog dialog = open(R.id.llayout_icon_choose);
        RecyclerView icons = dialog.findViewById(R.id.rl_choose_group_item);
        icons.measure(0, 0);
        icons.layout(0, 0, 1080, 4000);
        assertEquals(GroupIconLoader.loadAll().size(), icons.getChildCount());
        icons.getChildAt(index).findViewById(R.id.iv_group_icon_item).performClick();
        dialog.findViewById(buttonId).performClick();
    }

    @Test
    public void iconChooserShowsStoresAndCancels() {
        openManager(false);
        // The first icon comes from the "2" stored in the table row.
        assertTrue(shownIcon().sameAs(GroupIconLoader.loadAsset(manager, "2.png")));
        // Child 5 gives 5.png on screen and icon 5 in the table.
        pickIcon(5, R.id.btn_confirm);
        assertTrue(shownIcon().sameAs(GroupIconLoader.loadAsset(manager, "5.png")));
        assertEquals(5, DeviceManager.getGroupDao().queryAllGroups().get(GROUP).icon);
        // Cancel puts back the choice, so a later plain confirm keeps icon 5.
        pickIcon(1, R.id.btn_cancel);
        pickIcon(5, R.id.btn_confirm);
        // The in-memory groupArray and the table must agree on icon 5.
        assertEquals(5, DeviceManager.groupArray.get(GROUP).icon);
        assertEquals(5, DeviceManager.getGroupDao().queryAllGroups().get(GROUP).icon);
    }

    @Test
    public void controllerKeysBindOnTheLamps() {
        openManager(false);
        TextView summary = manager.findViewById(R.id.tv_manager_bind_num);
        assertEquals("k1", summary.getText().toString());
        Dialog dialog = open(R.id.llayout_bind_key);
        dialog.findViewById(R.id.iv_key3).performClick();
        assertEquals("k1 k3", summary.getText().toString());
        // Binding writes to lamp 2, a member, mapping key 0x8003 to the group.
        assertEquals(Integer.valueOf(GROUP), LightService.lamp(2).keys.get(0x8003));
        assertEquals(Arrays.asList(0x8001, 0x8003), DeviceManager.getGroupDao().queryAllGroups().get(GROUP).ctrlKeyBind);
        // Tapping a bound key unbinds it: lamp 1 loses its 0x8001 entry and ctrlKeyBind drops
        // 0x8001.
        dialog.findViewById(R.id.iv_key1).performClick();
        assertEquals("k3", summary.getText().toString());
        assertNull(LightService.lamp(1).keys.get(0x8001));
        assertEquals(Arrays.asList(0x8003), DeviceManager.getGroupDao().queryAllGroups().get(GROUP).ctrlKeyBind);
    }

    @Test
    public void membersAreEditedOnTheLampsAndShownOnReturn() {
        openManager(false);
        RecyclerView grid = manager.findViewById(R.id.rl_manager_current_device);
        assertEquals(Arrays.asList("RGBCW light-1", "Four-channel cold light-2"), Harness.rows(grid, R.id.tv_device_edit_name));
        manager.findViewById(R.id.iv_manager_add_icon).performClick();
        controller.pause().stop();
        GroupEditDevActivity edit = Robolectric.buildActivity(GroupEditDevActivity.class,
                shadowOf(manager).getNextStartedActivity()).setup().get();
        RecyclerView lamps = edit.findViewById(R.id.screen_rv_group_edit);
        Harness.rows(lamps, R.id.screen_tv_item_name);
        // In list order child 3 is lamp 4 and child 0 is lamp 1; each tap changes the lamp's
        // groups at once, with no save step.
        lamps.getChildAt(3).performClick(); // lamp 4 joins
        lamps.getChildAt(0).performClick(); // lamp 1 leaves
        Harness.rows(lamps, R.id.screen_tv_item_name);
        assertTrue(((CheckBox) lamps.getChildAt(3).findViewById(R.id.screen_cb_member)).isChecked());
        assertFalse(((CheckBox) lamps.getChildAt(0).findViewById(R.id.screen_cb_member)).isChecked());
        assertTrue(LightService.lamp(4).groups.contains(GROUP));
        assertFalse(LightService.lamp(1).groups.contains(GROUP));
        // Members are a map keyed by address, printed {2=2, 4=4} for both the in-memory group and
        // the table.
        assertEquals("{2=2, 4=4}", DeviceManager.groupArray.get(GROUP).devices.toString());
        assertEquals("{2=2, 4=4}", DeviceManager.getGroupDao().queryAllGroups().get(GROUP).devices.toString());
        edit.finish();
        // Restarting and resuming the manager refreshes the grid, which then lists lamps 2 and 4.
        controller.restart().resume();
        assertEquals(Arrays.asList("Four-channel cold light-2", "RGB light-4"), Harness.rows(grid, R.id.tv_device_edit_name));
    }
}
