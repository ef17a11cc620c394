/*
 * Shows the device screen for the mesh address in the extra. The upper frame gets a control
 * fragment picked from that address and the device's type, and the lower frame gets MoreFragment.
 * Both are placed in one transaction.
 */
package com.braralor.meshlamp.ui.activity;

import android.os.Bundle;

import com.tuya.smart.common.DeviceManager;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.ui.fragment.BaseFragment;
import com.braralor.meshlamp.ui.fragment.devicedetails.DeviceCtrlFragment;
import com.braralor.meshlamp.ui.fragment.devicedetails.DeviceFourCtrlFragment;
import com.braralor.meshlamp.ui.fragment.devicedetails.MoreFragment;
import com.braralor.meshlamp.ui.fragment.devicedetails.SingleCoolCtrlFragment;
import com.braralor.meshlamp.ui.fragment.devicedetails.ThreeRgbFragment;
import com.braralor.meshlamp.ui.fragment.devicedetails.WarmCoolCtrlFragment;

/**
 * Device screen (extras mCurrMeshAddress, brightness, which the fragments read): the control page
 * for the device's type above its More page.
 */
public class DeviceDetailsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_device_details);
        // A missing extra gives 0xFFFF, which is at or above 0x8000 and so gets
        // DeviceCtrlFragment.
        int address = getIntent().getIntExtra("mCurrMeshAddress", 0xFFFF);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.screen_fl_ctrl, ctrlFragment(address))
                .replace(R.id.screen_fl_more, new MoreFragment())
                .commit();
    }

    /**
     * Chosen by the high byte of the type; groups, 0xA0FF (not yet identified) and other types get
     * DeviceCtrlFragment.
     */
    private BaseFragment ctrlFragment(int address) {
        // Addresses from 0x8000 up are treated as groups and are never looked up in deviceArray.
        if (address >= 0x8000) {
            return new DeviceCtrlFragment();
        }
        // type >> 8 keeps the high byte, e.g. a type of 0xA401 gives 0xA4 and ThreeRgbFragment.
        // deviceArray must hold the address, since SparseArray.get returns null for an absent key.
        switch (DeviceManager.deviceArray.get(address).type >> 8) {
            case 0xA2:
            case 0xA3:
                return new DeviceFourCtrlFragment();
            case 0xA4:
                return new ThreeRgbFragment();
            case 0xA5:
            case 0xA6:
                return new SingleCoolCtrlFragment();
            case 0xA7:
                return new WarmCoolCtrlFragment();
            default:
                return new DeviceCtrlFragment();
        }
    }
}
