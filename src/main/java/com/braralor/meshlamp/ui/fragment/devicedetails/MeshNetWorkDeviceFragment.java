/*
 * Configures a mesh gateway onto the phone's current Wi-Fi network. The screen shows the SSID,
 * takes a password and starts a run when the start button is tapped. A tap asks TuyaActivator for
 * a mesh token for the current mesh's netId. On success, beginConfig starts a TY_EZ multi
 * activator and TaskScheduler repeatedly runs mConfigData, which advances a progress bar.
 * mListener's step, error and success callbacks and mConfigData all share mCurrPosition, the bar,
 * the button's label and whether the button is clickable. A Wi-Fi state receiver keeps the SSID
 * label current; it is registered in onCreateView and unregistered in onDestroy.
 */
package com.braralor.meshlamp.ui.fragment.devicedetails;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tuya.smart.android.common.utils.NetworkUtil;
import com.tuya.smart.android.device.api.response.GwDevResp;
import com.tuya.smart.android.device.utils.WiFiUtil;
import com.tuya.smart.common.SubDeviceSync;
import com.tuya.smart.common.DeviceManager;
import com.tuya.smart.common.TaskScheduler;
import com.tuya.smart.common.DataSerializer;
import com.tuya.smart.sdk.TuyaActivator;
import com.tuya.smart.sdk.api.ITuyaActivator;
import com.tuya.smart.sdk.api.ITuyaActivatorGetToken;
import com.tuya.smart.sdk.api.ITuyaSmartActivatorListener;
import com.tuya.smart.sdk.builder.ActivatorBuilder;
import com.tuya.smart.sdk.enums.ActivatorModelEnum;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.ui.fragment.BaseFragment;
import com.braralor.meshlamp.views.NewCustomSeekBar;

public class MeshNetWorkDeviceFragment extends BaseFragment implements View.OnClickListener {

    private Button mChangeSSID;
    private EditText mCurrWifiPassword;
    private Button mBtnStartConfig;
    private TextView mCurrentWifiSSID;
    private NewCustomSeekBar mCustomSeekBar;
    private LinearLayout mBackView;

    private static final String TAG = MeshNetWorkDeviceFragment.class.getSimpleName();
    private int mDeviceMeshAddress;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.frag_mesh_network_dev_ctrl, null);
        mCurrentWifiSSID = (TextView) view.findViewById(R.id.current_network_ssid);
        mChangeSSID = (Button) view.findViewById(R.id.change_current_wifi);
        mCurrWifiPassword = (EditText) view.findViewById(R.id.current_network_password);
        mBtnStartConfig = (Button) view.findViewById(R.id.begin_config);
        mBackView = (LinearLayout) view.findViewById(R.id.ll_back_view);
        mCustomSeekBar = (NewCustomSeekBar) view.findViewById(R.id.config_gateway_progress);
        mDeviceMeshAddress = getActivity().getIntent().getIntExtra("mCurrMeshAddress", 0);
        mBtnStartConfig.setOnClickListener(this);
        mChangeSSID.setOnClickListener(this);
        mBackView.setOnClickListener(this);
        // The receiver is registered on the activity, not the view, so it must be paired with
        // unRegisterWifiReceiver in onDestroy. A failed registration is only printed.
        registerWifiReceiver();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // When Wi-Fi is off, it is switched on and the label reads "unConnect" until the
        // receiver's checkWifiNetworkStatus sees a connected network and writes the SSID.
        if (!WiFiUtil.isWifiOpen(WiFiUtil.getWifiManager(getActivity()))) {
            WiFiUtil.getWifiManager(getActivity()).setWifiEnabled(true);
            mCurrentWifiSSID.setText("unConnect");
        } else {
            mCurrentWifiSSID.setText(WiFiUtil.getSSID(WiFiUtil.getWifiManager(getActivity())));
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnStartConfig) {
            // getCurrentMesh() is dereferenced here and again for the token request, so a current
            // mesh must be set before the button is tapped.
            Log.i(TAG, "" + DeviceManager.getInstance().getCurrentMesh().netId);

            // The button's label is the run state. start_config or retry starts a run, success
            // closes the screen, and any other label (configing) only shows a toast.
            String btnTextContext = mBtnStartConfig.getText().toString().trim();
            //开始配网
            if (getString(R.string.start_config).equals(btnTextContext) || getString(R.string.retry).equals(btnTextContext)) {
                TuyaActivator.getInstance().getMeshToken(DeviceManager.getInstance().getCurrentMesh().netId, new ITuyaActivatorGetToken() {
                    @Override
                    public void onSuccess(String token) {
                        String ssid = WiFiUtil.getCurrentSSID(getActivity());
                        String password = mCurrWifiPassword.getText().toString().trim();
                        // With no current SSID nothing starts and no feedback is shown. The button
                        // keeps its old label and stays clickable. A token for a second tap, once
                        // the first has started the configuration, starts nothing.
                        if (!TextUtils.isEmpty(ssid) && mBtnStartConfig.isClickable()) {
                            Log.i(TAG, "Token" + token);
                            Log.i(TAG, "ssid" + ssid);
                            beginConfig(token, ssid, password);
                            mBtnStartConfig.setText(getString(R.string.configing));
                            mBtnStartConfig.setClickable(false);
                            // Each tick of mConfigData adds 1 to mCurrPosition. Starting from 0
                            // with no step events, the bar reaches 100 after 100 ticks and the
                            // next tick fails the run.
                            TaskScheduler.getInstance().postRepeating(mConfigData, 1000L, 0L);
                        }
                    }

                    @Override
                    public void onFailure(String errorCode, String errorMsg) {
                        // Only a toast of the error code followed by the message is shown. The
                        // label and clickability are untouched, so the button can be tapped again.
                        showToast(errorCode + errorMsg);
                    }
                });
                //设置完成
            } else if (getString(R.string.success).equals(btnTextContext)) {
                getActivity().finish();
                //正在配置
            } else {
                showToast(getString(R.string.configing));
            }
        }//去更换WiFi
        else if (v == mChangeSSID) {
            userOtherWifi();
        } else if (v == mBackView) {
            getActivity().finish();
        }
    }

    /**
     * This is null until the first token arrives, and each later run replaces it. onDestroy checks
     * for null, but mListener and mConfigData call stop() on it directly.
     */
    private ITuyaActivator mITuyaActivator;

    private void beginConfig(String token, String SSID, String password) {
        // The activator is built from the current SSID, the trimmed password (which may be empty)
        // and the fresh token, and it reports to mListener.
        mITuyaActivator = TuyaActivator.getInstance().newMultiActivator(new ActivatorBuilder()
                .setSsid(SSID)
                .setContext(getActivity())
                .setPassword(password)
                .setActivatorModel(ActivatorModelEnum.TY_EZ)
                .setTimeOut(100L)
                .setToken(token)
                .setListener(mListener));
        mITuyaActivator.start();
    }

    /**
     * Settings are opened only if some activity resolves the intent. If neither intent resolves,
     * the tap does nothing.
     */
    public void userOtherWifi() {
        Intent wifiSettingsIntent = new Intent("android.settings.WIFI_SETTINGS");
        if (wifiSettingsIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            getActivity().startActivity(wifiSettingsIntent);
        } else {
            Intent wifiSettingsIntent1 = new Intent(Settings.ACTION_WIFI_SETTINGS);
            if (wifiSettingsIntent1.resolveActivity(getActivity().getPackageManager()) != null) {
                getActivity().startActivity(wifiSettingsIntent1);
            }
        }
    }

    /**
     * Every terminal path stops the activator, calls
     * TaskScheduler.getInstance().cancel(mConfigData) and makes the button clickable again. The
     * terminal paths are error, success and mConfigData reaching 100.
     */
    ITuyaSmartActivatorListener mListener = new ITuyaSmartActivatorListener() {
        @Override
        public void onError(String errorCode, String errorMsg) {
            // This mirrors the 100-tick failure in mConfigData. The button is updated on the
            // calling thread, while the fail text goes through DeviceManager.handler.
            mITuyaActivator.stop();
            Log.i(TAG, "error==" + errorMsg + errorCode);
            TaskScheduler.getInstance().cancel(mConfigData);
            mBtnStartConfig.setText(R.string.retry);
            mBtnStartConfig.setClickable(true);
            DeviceManager.handler.post(new Runnable() {
                @Override
                public void run() {
                    mCustomSeekBar.setShowText(getString(R.string.fail), 0x99ff0000);
                }
            });
            // Resetting to 0 makes a retry start from an empty bar instead of continuing from 90
            // or 98.
            mCurrPosition = 0;
        }

        @Override
        public void onActiveSuccess(GwDevResp devResp) {
            // The activator's reply supplies the id that is stored as the new gateway of the
            // current mesh.
            String devId = devResp.getGwId();
            mITuyaActivator.stop();
            TaskScheduler.getInstance().cancel(mConfigData);
            mBtnStartConfig.setClickable(true);
            // The gateway id is stored as both key and value. The updated gatewayData is then
            // passed to DeviceManager.getMeshDao().updateMeshGatewayId under the current name.
            DeviceManager.getInstance().getCurrentMesh().gatewayData.put(devId, devId);
            DeviceManager.getMeshDao().updateMeshGatewayId(DataSerializer.gatewayToJson(DeviceManager.getInstance().getCurrentMesh().gatewayData), DeviceManager.getInstance().getCurrentMesh().name);

            // For one second after success the label still reads configing, so taps in that window
            // only show the configing toast. A screen left in that window shows nothing more.
            DeviceManager.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) {
                        return;
                    }
                    mBtnStartConfig.setText(getString(R.string.success));
                    mCustomSeekBar.setShowText(getString(R.string.success), 0xff44db5e);
                }
            }, 1000L);
        }

        @Override
        public void onStep(String step, Object data) {
            Log.i(TAG, step + JSONObject.toJSONString(data));
            // Only two step names move the bar, and ticks keep adding 1 after each jump. After
            // device_bind_success sets 98, two ticks reach 100 and the third fails the run unless
            // onActiveSuccess has cancelled the ticks first.
            switch (step) {
                case "device_bind_success":
                    DeviceManager.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mCurrPosition = 98;
                            mCustomSeekBar.setCurrProgress(mCurrPosition);
                        }
                    });
                    break;
                case "device_find":
                    DeviceManager.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mCurrPosition = 90;
                            mCustomSeekBar.setCurrProgress(mCurrPosition);
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            String action = intent.getAction();
            // The filter registers only this action, so in practice every broadcast received here
            // leads to an SSID check.
            if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                checkWifiNetworkStatus();
            }
        }
    };

    /**
     * 更新WiFi SSID
     */
    public void checkWifiNetworkStatus() {
        // The label changes only when a network is available and the SSID is non-empty, so
        // "unConnect" or the last SSID stays otherwise.
        if (NetworkUtil.isNetworkAvailable(getActivity())) {
            String currentSSID = WiFiUtil.getCurrentSSID(getActivity());
            if (TextUtils.isEmpty(currentSSID)) {
                return;
            }
            mCurrentWifiSSID.setText(currentSSID);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown unregisters the receiver, requests a sub-device list refresh, stops the ticks,
        // and destroys the activator only if a run was ever built.
        unRegisterWifiReceiver();
        SubDeviceSync.requestSubDevList();
        TaskScheduler.getInstance().cancel(mConfigData);
        if (mITuyaActivator != null) {
            mITuyaActivator.onDestroy();
        }
    }

    private void registerWifiReceiver() {
        try {
            getActivity().registerReceiver(mBroadcastReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unRegisterWifiReceiver() {
        try {
            if (mBroadcastReceiver != null) {
                getActivity().unregisterReceiver(mBroadcastReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only mConfigData reads this, when progress reaches 100. While it is false, that tick fails
     * the run.
     */
    public boolean isSuccess = false;
    /**
     * Bar position from 0 to 100. The listener, handler runnables and mConfigData all write it,
     * and it is reset to 0 on every failure.
     */
    private int mCurrPosition = 0;

    private Runnable mConfigData = new Runnable() {
        @Override
        public void run() {
            // The posted runnable reads mCurrPosition when it runs, so the bar shows the latest
            // value rather than the value at posting time.
            if (mCurrPosition < 100) {
                mCurrPosition++;
                DeviceManager.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCustomSeekBar.setCurrProgress(mCurrPosition);
                    }
                });
            } else {
                // At 100 the run fails exactly as in onError: the activator stops, ticking is
                // cancelled, the label becomes retry and the bar shows fail.
                if (!isSuccess) {
                    mITuyaActivator.stop();
                    TaskScheduler.getInstance().cancel(mConfigData);
                    mBtnStartConfig.setText(R.string.retry);
                    mBtnStartConfig.setClickable(true);
                    DeviceManager.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mCustomSeekBar.setShowText(getString(R.string.fail), 0x99ff0000);
                        }
                    });
                    mCurrPosition = 0;
                }
            }
        }
    };
}
