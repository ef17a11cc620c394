package com.braralor.meshlamp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.EditText;

import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.common.DeviceInfo2;
import com.tuya.smart.common.DeviceManager;
import com.tuya.smart.common.MeshDatabaseHelper;
import com.tuya.smart.common.MeshTableHelper;
import com.tuya.smart.common.SdkUtil;
import com.tuya.smart.common.SubDeviceSync;
import com.tuya.smart.common.UserDao;
import com.tuya.smart.sdk.TuyaBlueMesh;
import com.tuya.smart.sdk.TuyaUser;
import com.tuya.smart.sdk.api.bluemesh.IBlueMeshGetSubDevListCallback;
import com.tuya.smart.sdk.bean.BlueMeshSubDevBean;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.model.Mesh;

import java.util.ArrayList;
import java.util.Map;

/**
 * The program's start. With an account stored it loads the current mesh and opens MainActivity;
 * otherwise it shows the sign-in form first.
 */
public class LauncherActivity extends BaseActivity {
    private EditText mEtCountryCode;
    private EditText mEtAccount;
    private EditText mEtPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new SdkUtil(getApplicationContext());
        if (!TextUtils.isEmpty(SdkUtil.getUserName())) {
            loadMeshState();
            openMain();
            return;
        }
        setContentView(R.layout.screen_launcher);
        mEtCountryCode = (EditText) findViewById(R.id.screen_et_country_code);
        mEtAccount = (EditText) findViewById(R.id.screen_et_account);
        mEtPassword = (EditText) findViewById(R.id.screen_et_password);
        findViewById(R.id.screen_btn_sign_in).setOnClickListener(v -> signIn());
    }

    private void signIn() {
        final String countryCode = mEtCountryCode.getText().toString().trim();
        final String account = mEtAccount.getText().toString().trim();
        String password = mEtPassword.getText().toString();
        if (TextUtils.isEmpty(countryCode) || TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            showToast(getString(R.string.screen_fill_all));
            return;
        }
        showProgressDialog();
        TuyaUser.getUserInstance().login(countryCode, account, password, new ILoginCallback() {
            @Override
            public void onSuccess() {
                dismiss();
                // After a logout the open database is a deleted file: open MeshLamp.db anew.
                MeshDatabaseHelper.getInstance().close();
                SdkUtil.saveAccount(account);
                SdkUtil.saveCountryCode(countryCode);
                // One user_info row per account; the password is not kept.
                UserDao userDao = new UserDao();
                if (userDao.queryUser(account) == null) {
                    String now = String.valueOf(System.currentTimeMillis());
                    userDao.insertUser(account, "", "", countryCode, account, "", "", "", now, now);
                }
                // The tables are named after the account, so the mesh is loaded only now.
                loadMeshState();
                DeviceManager.tuyaBlueMesh = TuyaBlueMesh.newBlueMeshDeviceInstance(DeviceManager.getInstance().getCurrentMesh().netId);
                // The cloud's lamps first: the home screen shows the mesh's status only for lamps it knows.
                DeviceManager.tuyaBlueMesh.getSubDevList(new IBlueMeshGetSubDevListCallback() {
                    @Override
                    public void onSuccess(ArrayList<BlueMeshSubDevBean> subDevices) {
                        SubDeviceSync.loadSubDevices(new SparseArray<DeviceInfo2>());
                        openMain();
                    }

                    @Override
                    public void onError(String code, String error) {
                        openMain();
                    }
                });
            }

            @Override
            public void onError(String code, String error) {
                dismiss();
                showToast(error);
            }
        });
    }

    /**
     * The user's meshes (the default one is created when there is none), then the current mesh's
     * groups and devices.
     */
    private void loadMeshState() {
        Map<String, Mesh> meshes = DeviceManager.getMeshDao().queryAllMeshes();
        if (meshes.isEmpty()) {
            MeshTableHelper.getInstance().addDefaultMesh();
            meshes = DeviceManager.getMeshDao().queryAllMeshes();
        }
        DeviceManager.meshMap = meshes;
        DeviceManager.getInstance().loadGroups();
        DeviceManager.getInstance().loadDevices();
    }

    private void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
