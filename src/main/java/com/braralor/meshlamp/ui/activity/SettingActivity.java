package com.braralor.meshlamp.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.tuya.smart.common.DeviceManager;
import com.braralor.meshlamp.R;

/**
 * Settings list: account, language and about, each opening ThirdContentActivity with its page
 * type (1, 2, 3).
 */
public class SettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_setting);
        // MainActivity opens this screen only while no entry is held under this name.
        DeviceManager.addActivity(this, SettingActivity.class.getSimpleName());
        openOnClick(R.id.screen_row_account, 1);
        openOnClick(R.id.screen_row_language, 2);
        openOnClick(R.id.screen_row_about, 3);
    }

    private void openOnClick(int rowId, final int pageType) {
        findViewById(rowId).setOnClickListener(v -> {
            Intent intent = new Intent(SettingActivity.this, ThirdContentActivity.class);
            intent.putExtra("page_type", pageType);
            startActivity(intent);
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DeviceManager.removeActivity(SettingActivity.class.getSimpleName());
    }
}
