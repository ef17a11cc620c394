/*
 * Reaches each settings page the way a user does (home screen, settings icon, settings row) and
 * checks the account, logout, delete-all, language and about behaviour. Each test calls page,
 * which resets state with Harness.fresh, signs in or uses a stored account, and keeps the home and
 * settings activities in fields so later assertions can check that they finish. The next helper
 * takes the most recent started intent and checks its target class. The mark helper tells which
 * drawable a selection image was built from.
 */
package com.braralor.meshlamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.util.SparseArray;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.braralor.meshlamp.ui.activity.LauncherActivity;
import com.braralor.meshlamp.ui.activity.MainActivity;
import com.braralor.meshlamp.ui.activity.PhoneResetPasswordActivity;
import com.braralor.meshlamp.ui.activity.ResetEmailPasswordActivity;
import com.braralor.meshlamp.ui.activity.SettingActivity;
import com.braralor.meshlamp.ui.activity.ThirdContentActivity;
import com.telink.bluetooth.light.LightService;
import com.tuya.smart.common.DeviceInfo2;
import com.tuya.smart.common.DeviceManager;
import com.tuya.smart.common.SdkUtil;
import com.tuya.smart.sdk.TuyaUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

/** The settings list and its account, language and about pages. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Set by page; the logout and language tests check that these finish.
     */
    private MainActivity home;
    private SettingActivity setting;

    /** The home screen's settings icon, then the settings row; returns the page. */
    private ThirdContentActivity page(boolean cloud, int rowId) {
        // cloud chooses between a real sign-in and a stored account; the account page's logout and
        // password behaviour differ between the two.
        Harness.fresh();
        home = Harness.home(cloud);
        home.findViewById(R.id.enter_setting).performClick();
        setting = Robolectric.buildActivity(SettingActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        setting.findViewById(rowId).performClick();
        return Robolectric.buildActivity(ThirdContentActivity.class, shadowOf(setting).getNextStartedActivity()).setup().get();
    }

    /**
     * Each call consumes the intent it returns, so a second call sees the next started activity,
     * or none.
     */
    private static Intent next(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void accountShowsAndResetsThePassword() {
        ThirdContentActivity account = page(true, R.id.screen_row_account);
        assertEquals("user@example.com", ((TextView) account.findViewById(R.id.tv_user_info_account)).getText().toString());
        // With a cloud email account the change-password row opens the email reset screen, where a
        // confirm with empty fields only toasts.
        account.findViewById(R.id.user_info_change_password).performClick();
        ResetEmailPasswordActivity reset = Robolectric.buildActivity(ResetEmailPasswordActivity.class,
                next(account, ResetEmailPasswordActivity.class)).setup().get();
        reset.findViewById(R.id.screen_btn_reset_confirm).performClick();
        assertEquals(reset.getString(R.string.screen_fill_all), ShadowToast.getTextOfLatestToast());
        reset.findViewById(R.id.screen_btn_get_code).performClick();
        // idle(0) lets the code request complete, so the code sent to the account can be read back
        // and typed in.
        Harness.idle(0);
        ((EditText) reset.findViewById(R.id.screen_et_code)).setText(TuyaUser.getUserInstance().sentCode("user@example.com"));
        ((EditText) reset.findViewById(R.id.screen_et_new_password)).setText("secret2");
        reset.findViewById(R.id.screen_btn_reset_confirm).performClick();
        Harness.idle(0);
        assertEquals(reset.getString(R.string.screen_password_changed), ShadowToast.getTextOfLatestToast());
        // A correct code and new password toast success and close the reset screen.
        assertTrue(reset.isFinishing());
        // Any other account is a phone number.
        SdkUtil.saveAccount("5550100");
        // The page is rebuilt from the same intent so it reads the newly stored account, and its
        // change-password row now opens the phone reset screen with that account as the extra.
        account = Robolectric.buildActivity(ThirdContentActivity.class, account.getIntent()).setup().get();
        account.findViewById(R.id.user_info_change_password).performClick();
        assertEquals("5550100", next(account, PhoneResetPasswordActivity.class).getStringExtra("account"));
    }

    @Test
    public void logoutClearsTheAccountAndOpensTheLauncher() {
        ThirdContentActivity account = page(true, R.id.screen_row_account);
        // idle(0) delivers the logout result: the stored account is cleared and the database file
        // deleted; two seconds later every open activity is finishing, activityMap is empty and
        // the launcher has been started.
        account.findViewById(R.id.exit_login).performClick();
        Harness.idle(0);
        assertEquals("", SdkUtil.getUserName());
        assertFalse(account.getDatabasePath("MeshLamp.db").exists());
        Harness.idle(2000);
        assertTrue(home.isFinishing());
        assertTrue(setting.isFinishing());
        assertTrue(account.isFinishing());
        assertTrue(DeviceManager.activityMap.isEmpty());
        next(account, LauncherActivity.class);
        // Signing in again starts a new database file, and the home screen lists the cloud's lamps.
        Intent main = Harness.signIn("other@example.com", "secret1");
        // The new sign-in recreates the database file, and the home list shows the cloud's six
        // lamps under their default names.
        assertTrue(account.getDatabasePath("MeshLamp.db").exists());
        MainActivity again = Harness.home(main);
        assertEquals(Arrays.asList("light-1", "light-2", "light-3", "light-4", "light-5", "light-6"),
                Harness.rows(again.findViewById(R.id.screen_rv_device_list), R.id.screen_tv_item_name));
    }

    @Test
    public void failingLogoutShowsTheError() {
        // In local mode there is no cloud session, so logout fails with the error toast and leaves
        // the account, database and page as they were.
        ThirdContentActivity account = page(false, R.id.screen_row_account);
        account.findViewById(R.id.exit_login).performClick();
        Harness.idle(2000);
        assertEquals("not signed in", ShadowToast.getTextOfLatestToast());
        assertEquals("user@example.com", SdkUtil.getUserName());
        assertTrue(account.getDatabasePath("MeshLamp.db").exists());
        assertFalse(account.isFinishing());
    }

    @Test
    public void deleteAllDevicesRemovesEveryLampTheConnectedOneLast() {
        ThirdContentActivity account = page(false, R.id.screen_row_account);
        // The connected lamp is mesh address 1; the icon opens a popup whose delete-all entry
        // sends the removals.
        assertEquals(1, DeviceManager.connectDevice.meshAddress);
        account.findViewById(R.id.user_info_img).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.delete_all_device).performClick();
        // Commands after the connected lamp's would reach no lamp.
        for (LightService.Lamp lamp : LightService.lamps()) {
            assertEquals("lamp " + lamp.address, lamp.online, lamp.removed);
        }
        // Afterwards storage still holds one row, keyed 1, the connected lamp's address.
        SparseArray<DeviceInfo2> stored = DeviceManager.getDeviceDao().queryAllDevices();
        assertEquals(1, stored.size());
        assertEquals(1, stored.keyAt(0));
    }

    private static int mark(ThirdContentActivity page, int imgId) {
        // Reads the resource id the ImageView's drawable was created from, which tells the
        // selected mark from the normal one.
        return shadowOf(((ImageView) page.findViewById(imgId)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void languageRowsApplyStoreAndRestart() {
        ThirdContentActivity language = page(false, R.id.screen_row_language);
        int selected = R.drawable.device_set_group_selected;
        // English starts marked; tapping the row already chosen starts nothing and leaves the home
        // screen running.
        assertEquals(selected, mark(language, R.id.english_img));
        language.findViewById(R.id.chose_english).performClick();
        assertNull(shadowOf(language).getNextStartedActivity());
        assertFalse(home.isFinishing());
        // Rows and locales pair by index: each tap stores the locale, applies it to the resources,
        // marks its row and starts MainActivity; after the loop the home, settings and language
        // screens are all finishing.
        int[][] rows = {{R.id.chose_chinese, R.id.chinese_img}, {R.id.chose_hk, R.id.hk_img},
                {R.id.chose_nl, R.id.nl_img}, {R.id.chose_english, R.id.english_img}};
        Locale[] locales = {Locale.SIMPLIFIED_CHINESE, Locale.TAIWAN, new Locale("nl", "BE"), Locale.ENGLISH};
        for (int i = 0; i < rows.length; i++) {
            language.findViewById(rows[i][0]).performClick();
            assertEquals(locales[i], SdkUtil.getLocale());
            assertEquals(locales[i], language.getResources().getConfiguration().getLocales().get(0));
            assertEquals(selected, mark(language, rows[i][1]));
            next(language, MainActivity.class);
        }
        assertTrue(home.isFinishing());
        assertTrue(setting.isFinishing());
        assertTrue(language.isFinishing());
        // A new page marks the stored language.
        language.findViewById(R.id.chose_hk).performClick();
        language = Robolectric.buildActivity(ThirdContentActivity.class, language.getIntent()).setup().get();
        assertEquals(selected, mark(language, R.id.hk_img));
        assertEquals(R.drawable.device_setting_group_normal, mark(language, R.id.english_img));
    }

    /** The chosen language's text on the screens that open next (Dutch, then a region-qualified one). */
    @Test
    public void chosenLanguageShowsOnTheScreens() {
        ThirdContentActivity language = page(false, R.id.screen_row_language);
        // The Dutch row, then the simplified Chinese row; words holds the label the language row
        // should show in each.
        int[] rows = {R.id.chose_nl, R.id.chose_chinese};
        String[] words = {"Taal", "语言"};
        for (int i = 0; i < rows.length; i++) {
            language.findViewById(rows[i]).performClick();
            // Each restart intent is built into a new MainActivity, and the settings screen opened
            // from it shows the language row in the chosen language.
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next(language, MainActivity.class)).setup().get();
            main.findViewById(R.id.enter_setting).performClick();
            Activity settings = Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            assertEquals(words[i], ((TextView) settings.findViewById(R.id.screen_row_language)).getText().toString());
        }
    }

    @Test
    public void aboutShowsTheVersionAndStartsTheContacts() {
        ThirdContentActivity about = page(false, R.id.screen_row_about);
        assertEquals("1.0", ((TextView) about.findViewById(R.id.app_info_version)).getText().toString());
        // Tapping the contact number shows a popup with a QR image; a long press on the image
        // saves it to external storage.
        about.findViewById(R.id.we_chat_number).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The executor override runs the AsyncTask inline on the calling thread, so the file is
        // written before idle(0) delivers the toast.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        popup.getContentView().findViewById(R.id.qr_code_img).performLongClick();
        Harness.idle(0);
        File saved = new File(Environment.getExternalStorageDirectory(), "acmelamp/acmelamp.png");
        // The toast is the success text with the saved file's path appended.
        assertEquals(about.getString(R.string.success_photo) + saved, ShadowToast.getTextOfLatestToast());
        assertTrue(saved.length() > 0);
        // The three contact rows start view, sendto and call intents; each check joins action and
        // data into one string.
        about.findViewById(R.id.rl_websites).performClick();
        Intent web = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " http://www.lamp-vendor.example", web.getAction() + " " + web.getData());
        about.findViewById(R.id.rl_email).performClick();
        Intent mail = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO + " mailto:support@lamp-vendor.example", mail.getAction() + " " + mail.getData());
        about.findViewById(R.id.rl_iphone).performClick();
        Intent call = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:0000-00000000", call.getAction() + " " + call.getData());
    }
}
