/*
 * Shows one settings page in its content frame, chosen by the page_type extra. While the screen
 * lives, it holds an entry under its class name in DeviceManager's activity register.
 */
package com.braralor.meshlamp.ui.activity;

import android.os.Bundle;

import com.tuya.smart.common.DeviceManager;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.ui.fragment.BaseFragment;
import com.braralor.meshlamp.ui.fragment.setting.AboutUsFragment;
import com.braralor.meshlamp.ui.fragment.setting.PersonalAccountFragment;
import com.braralor.meshlamp.ui.fragment.setting.SetLanguageFragment;

/**
 * Hosts one settings page by the page_type extra: 1 account, 2 language, 3 about.
 */
public class ThirdContentActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_content);
        // The entry is removed in onDestroy, so it exists only for this screen's lifetime.
        DeviceManager.addActivity(this, ThirdContentActivity.class.getSimpleName());
        BaseFragment page;
        // A missing extra defaults to 1, and any value other than 2 or 3 (e.g. 0 or 7) falls
        // through to the account page.
        switch (getIntent().getIntExtra("page_type", 1)) {
            case 2:
                page = new SetLanguageFragment();
                break;
            case 3:
                page = new AboutUsFragment();
                break;
            default:
                page = new PersonalAccountFragment();
                break;
        }
        // The page replaces any fragment already in screen_fl_content.
        getSupportFragmentManager().beginTransaction().replace(R.id.screen_fl_content, page).commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DeviceManager.removeActivity(ThirdContentActivity.class.getSimpleName());
    }
}
