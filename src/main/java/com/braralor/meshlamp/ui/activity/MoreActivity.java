package com.braralor.meshlamp.ui.activity;

import android.os.Bundle;

import com.braralor.meshlamp.R;
import com.braralor.meshlamp.ui.fragment.devicedetails.MeshNetWorkDeviceFragment;

/**
 * Hosts the More page of the page_type extra (the page reads mCurrMeshAddress itself). Type 0,
 * the gateway network page, is the only one there is.
 */
public class MoreActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_content);
        if (getIntent().getIntExtra("page_type", -1) == 0) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.screen_fl_content, new MeshNetWorkDeviceFragment())
                    .commit();
        }
    }
}
