/*
 * Runs the main screen of a mesh lamp app: one device-list page, a connection to the current mesh,
 * and a cache of device states (mDeviceSparseArray) that follows events from the local light
 * service and from a cloud mesh listener. onCreate first checks the shared DeviceManager state. If
 * anything is missing it relaunches another package; otherwise it builds the pager and registers
 * the Bluetooth and network receivers. onStart registers the service event names, and onResume
 * checks for a mesh change, starts autoConnect and then schedules initNetData. performed sends
 * each event to a handler that updates the cache or DeviceManager.deviceArray and then tells
 * DeviceListFragment to redraw. onDestroy undoes the registrations from onCreate, onStart and
 * autoConnect.
 */
package com.braralor.meshlamp.ui.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telink.bluetooth.LeBluetooth;
import com.telink.bluetooth.light.ConnectionStatus;
import com.telink.bluetooth.light.DeviceInfo;
import com.telink.bluetooth.light.NotificationInfo;
import com.telink.util.Event;
import com.telink.util.EventListener;
import com.tuya.smart.common.fe;
import com.tuya.smart.common.fg;
import com.tuya.smart.common.fh;
import com.tuya.smart.common.fi;
import com.tuya.smart.common.fo;
import com.tuya.smart.common.fp;
import com.tuya.smart.common.OnlineStatusNotification;
import com.tuya.smart.common.fv;
import com.tuya.smart.common.ki;
import com.tuya.smart.common.DeviceStatusUpdater;
import com.tuya.smart.common.SubDeviceSync;
import com.tuya.smart.common.DeviceManager;
import com.tuya.smart.common.LightController;
import com.tuya.smart.common.SdkUtil;
import com.tuya.smart.common.DeviceInfo2;
import com.tuya.smart.common.lg;
import com.tuya.smart.common.StatusBarUtil;
import com.tuya.smart.common.lu;
import com.tuya.smart.sdk.api.bluemesh.IMeshDevListener;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.application.MeshLampApplication;
import com.braralor.meshlamp.model.Mesh;
import com.braralor.meshlamp.service.TelinkLightService;
import com.braralor.meshlamp.ui.adapter.HomePagerAdapter;
import com.braralor.meshlamp.ui.fragment.BaseFragment;
import com.braralor.meshlamp.ui.fragment.mainpages.DeviceListFragment;

import java.util.LinkedList;
import java.util.List;

/**
 * Implementing EventListener<String> lets the application call performed for each event name that
 * addListener registers with this instance.
 */
public class MainActivity extends BaseActivity implements EventListener<String> {
    private static final String TAG = MainActivity.class.getSimpleName();

    private ImageView mSetting;
    private List<BaseFragment> mFragmentList;
    private DeviceListFragment mDeviceListFragment;

    private ViewPager mFragViewPage;

    private HomePagerAdapter mAdapter;
    
    /**
     * Holds the low byte of the connected device's mesh address, set when a status 3 event
     * arrives; for example, address 0x0102 is stored as 2.
     */
    private int connectMeshAddress;

    /**
     * Device states keyed by mesh address. It is cleared on a mesh switch, on status 3 and when
     * going offline, and replaced by whatever DeviceStatusUpdater.updateDevices or
     * SubDeviceSync.loadSubDevices return.
     */
    private SparseArray<DeviceInfo2> mDeviceSparseArray;

    private ProgressBar mProgressBar;
    /**
     * The mesh last seen by this activity; mSwitchNetwork compares its name with the current mesh
     * to detect a change.
     */
    private Mesh mMesh;
    private RelativeLayout mRlTopTitle;

    MeshLampApplication mMeshLampApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // finish() only schedules closing, so onCreate returns after the relaunch intent is sent;
        // onDestroy then finds nothing set up.
        if (DeviceManager.handler == null || DeviceManager.application == null || DeviceManager.deviceArray == null || DeviceManager.meshMap == null || DeviceManager.groupArray == null || ki.a() == null) {
            finish();
            Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage("com.telink.bluetooth.mesh_lamp");
            startActivity(LaunchIntent);
            return;
        }
        setContentView(R.layout.activity_main);
        Log.i(TAG, "onCreate");
        StatusBarUtil.setColor(this, getApplicationContext().getResources().getColor(R.color.main_item_content_color));
        new SdkUtil(getApplicationContext());
        mFragmentList = new LinkedList<>();
        mFragViewPage = (ViewPager) findViewById(R.id.main_viewpager);
        mSetting = (ImageView) findViewById(R.id.enter_setting);
        mRlTopTitle = (RelativeLayout) findViewById(R.id.rl_main_top_title);
        mProgressBar = (ProgressBar) findViewById(R.id.pb_login);
        // Must run before onStart and before the title click listener, because both use
        // mDeviceListFragment, which is created here.
        setCurrPage();
        mMeshLampApplication = (MeshLampApplication) getApplication();
        // Uses the application object rather than the activity, so the shared context stays valid
        // after this screen is destroyed.
        if (DeviceManager.context == null){
            DeviceManager.context = mMeshLampApplication;
        }

        // Starts the app-level setup only when no service instance exists yet; onRestart repeats
        // this under its own conditions.
        if (TelinkLightService.Instance() == null) {
            mMeshLampApplication.doInit();
        }

        mSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A repeated tap does nothing while DeviceManager.activityMap still holds an entry
                // under SettingActivity's simple name.
                if (DeviceManager.activityMap.get(SettingActivity.class.getSimpleName()) == null) {
                    Intent intent = new Intent(MainActivity.this, SettingActivity.class);
                    intent.putExtra("page_type", 0);
                    startActivity(intent);
                }
            }
        });

        // Both receivers registered here are unregistered in onDestroy; unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered, so the two places must
        // stay paired.
        registerReceiver();
        registerWifiReceiver();
        SubDeviceSync.requestSubDevList();
        mDeviceSparseArray = new SparseArray<>();
        mMesh = DeviceManager.getInstance().getCurrentMesh();
        if (DeviceManager.groupArray == null) {
            DeviceManager.getInstance().loadGroups();
        }
        if (DeviceManager.deviceArray == null) {
            DeviceManager.getInstance().loadDevices();
        }
        // Paired with DeviceManager.removeActivity(name) in onDestroy; both use the same
        // simple-name key.
        DeviceManager.addActivity(this, MainActivity.class.getSimpleName());
        // A tap on the top title bar scrolls the device list back to its first item.
        mRlTopTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDeviceListFragment.scrollToTop();
            }
        });
    }

    /**
     * Builds the intent without starting it. On one manufacturer's devices it shows a short toast
     * and targets that vendor's permission editor, passing the package name as an extra.
     * Everywhere else it opens the system app-details screen with a package: URI for this app, and
     * FLAG_ACTIVITY_NEW_TASK allows starting it from a non-activity context.
     */
    public static Intent getAppDetailSettingIntent(Context context) {
        Intent localIntent = new Intent();
        if(android.os.Build.MANUFACTURER.equals("Xiaomi")){
                Toast.makeText(context,"Xiaomi",Toast.LENGTH_SHORT).show();
                try {
                    localIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                    localIntent.setClassName("com.miui.securitycenter","com.miui.permcenter.permissions.PermissionsEditorActivity");
                    localIntent.putExtra("extra_pkgname", context.getPackageName());
                } catch (Exception e) {
                    try {
                        localIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                        localIntent.setClassName("com.miui.securitycenter","com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                        localIntent.putExtra("extra_pkgname", context.getPackageName());
                    } catch (Exception e1) {
                        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                        intent.setData(uri);
                    }
                }
        }else{
            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
        }
        return localIntent;
    }

    /**
     * Listens for three network broadcasts. Only the Wi-Fi state change carries EXTRA_WIFI_STATE,
     * so the other two reach mWifiReceiver with the default value.
     */
    private void registerWifiReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mWifiReceiver, filter);
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Priority 999 only affects where this receiver sits when a broadcast is delivered in
        // order.
        filter.setPriority(999);
        registerReceiver(mReceiver, filter);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-initialises only when not logged in and DeviceManager.getInstance().getCurrentMesh()
        // has no value.
        if (!TelinkLightService.Instance().isLogin() && DeviceManager.getInstance().getCurrentMesh() == null) {
            mMeshLampApplication.doInit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registers the event names on every start; they are removed only in onDestroy through
        // removeEventListener(this).
        addListener();
        // DeviceManager.bluetoothPromptShown keeps the enable-Bluetooth prompt to one request;
        // nothing here sets it back to false. Request code 1 is not handled in this class.
        if (!DeviceManager.bluetoothPromptShown) {
            BluetoothAdapter mBluetoothAdapter = LeBluetooth.a().b(this);
            // A null adapter is handled like a disabled one, so the enable request is also sent
            // when no adapter is returned.
            if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, 1);
                DeviceManager.bluetoothPromptShown = true;
            }
        }

        // Reloads the groups on every start, so groups changed on another screen appear on return.
        mDeviceListFragment.refreshGroup();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs before autoConnect, so a change of mesh clears the cached devices before
        // reconnecting. DeviceManager.ignoreStatusEvents is cleared here; the status and online
        // handlers act only while it is false.
        mSwitchNetwork();
        autoConnect();
        DeviceManager.ignoreStatusEvents = false;
        // initNetData runs 1000 ms later on the shared DeviceManager.handler. If a local login has
        // finished by then, it returns without loading cloud data.
        DeviceManager.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initNetData();
            }
        }, 1000);
    }

    /**
     * Builds a one-page pager, so index 0 is always the device list fragment.
     */
    private void setCurrPage() {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        mDeviceListFragment = new DeviceListFragment();
        mFragmentList.add(mDeviceListFragment);

        mAdapter = new HomePagerAdapter(supportFragmentManager, mFragmentList);
        mFragViewPage.setAdapter(mAdapter);
        // 设置ViewPager默认页面
        mFragViewPage.setCurrentItem(0, false);
    }

    private void addListener() {
        // Each name must match a case string in performed exactly, or that event will not reach
        // its handler.
        mMeshLampApplication.addEventListener("com.telink.bluetooth.light.GET_DEVICE_TYPE", this);
        mMeshLampApplication.addEventListener("com.telink.bluetooth.light.EVENT_LE_SCAN", this);
        mMeshLampApplication.addEventListener("com.telink.bluetooth.light.EVENT_STATUS_CHANGED", this);
        mMeshLampApplication.addEventListener("com.telink.bluetooth.light.EVENT_ONLINE_STATUS", this);
        mMeshLampApplication.addEventListener("com.telink.bluetooth.light.EVENT_SERVICE_CONNECTED", this);
        mMeshLampApplication.addEventListener("com.telink.bluetooth.light.EVENT_OFFLINE", this);
        mMeshLampApplication.addEventListener("com.telink.bluetooth.light.EVENT_ERROR", this);
        mMeshLampApplication.addEventListener("com.telink.bluetooth.light.EVENT_LE_SCAN_TIMEOUT", this);
    }

    @Override
    public void performed(Event<String> event) {
        // Each case casts the event to the type its handler expects; an event of another type
        // under that name would throw ClassCastException. Scan and scan-timeout events are
        // accepted but not acted on.
        switch (event.c()) {
            case "com.telink.bluetooth.light.EVENT_ONLINE_STATUS":
                this.onOnlineStatusNotify((fh) event);
                break;
            case "com.telink.bluetooth.light.EVENT_STATUS_CHANGED":
                this.onDeviceStatusChanged((fe) event);
                break;

            case "com.telink.bluetooth.light.EVENT_OFFLINE":
                this.onMeshOffline();
                break;

            case "com.telink.bluetooth.light.EVENT_ERROR":
                this.onMeshError((fg) event);
                break;

            case "com.telink.bluetooth.light.EVENT_SERVICE_CONNECTED":
                this.onServiceConnected((fi) event);
                break;

            case "com.telink.bluetooth.light.EVENT_SERVICE_DISCONNECTED":
                this.onServiceDisconnected((fi) event);
                
            case "com.telink.bluetooth.light.GET_DEVICE_TYPE":
                this.onDeviceType((fh) event);
                break;

            case "com.telink.bluetooth.light.EVENT_GET_FIRMWARE":
                this.onDeviceFirmware((fh) event);
                break;
            case "com.telink.bluetooth.light.EVENT_LE_SCAN":
                break;

            case "com.telink.bluetooth.light.EVENT_LE_SCAN_TIMEOUT":
                break;
        }
    }
    
    private void startScanDev() {
        // Slides the progress bar from the display height up to its current Y position over 500
        // ms, making it visible first.
        viewTranslateYIn(this.mProgressBar, getWindowManager().getDefaultDisplay().getHeight(), mProgressBar.getY(), 500);
    }

    private void onDeviceFirmware(fh event) {
        NotificationInfo info = event.a();
        // Masking with 0xFF keeps the low 8 bits of the source address; for example, 0x1A05
        // becomes 5.
        int address = info.src & 0xFF;
        byte[] params = info.params;

    }

    /**
     * Only one mesh device listener stays registered: the old one is removed first. When
     * DeviceManager.getInstance().isBluetoothOff() is true, neither a connect nor a notify refresh
     * is started. A service in mode 8 skips the connect but still gets the refresh.
     */
    private void autoConnect() {

        if (TelinkLightService.Instance() != null) {

            // Removing the old listener before registering mIMeshDevListener keeps a repeated
            // autoConnect call from adding a second listener.
            if (DeviceManager.tuyaBlueMesh != null){
                DeviceManager.tuyaBlueMesh.unRegisterMeshDevListener();
                DeviceManager.tuyaBlueMesh.registerMeshDevListener(mIMeshDevListener);
            }

            if (DeviceManager.getInstance().isBluetoothOff()) {
                return;
            }

            if (TelinkLightService.Instance().getMode() != 8) {
                // The parameter object is filled from the current mesh's name and password, so
                // getCurrentMesh must be non-null whenever the mode is not 8. The values 7 and
                // true are passed as given.
                fo connectParams = fv.d();
                connectParams.a(DeviceManager.getInstance().getCurrentMesh().name);
                connectParams.b(DeviceManager.getInstance().getCurrentMesh().password);
                connectParams.a(7);
                connectParams.a(true);
                TelinkLightService.Instance().autoConnect(connectParams);
            }

            // Runs whether or not a connect was requested above, as long as Bluetooth is not off.
            ReFreshNotify();
        }
    }

    /**
     * Starts periodic notify refresh on the service, using the values 2 and 2000 as given.
     * onDestroy stops it with autoRefreshNotify(false, null).
     */
    public void ReFreshNotify() { // 启动自动刷新
        lu.a(TAG, "自动刷新模式");
        fp refreshNotifyParams = fv.e();
        refreshNotifyParams.a(2);
        refreshNotifyParams.b(2000);
        TelinkLightService.Instance().autoRefreshNotify(refreshNotifyParams);
    }

    /**
     * Status 0 shows the progress bar. Status 3 stores the connected device's address as 0 to 255,
     * clears the cache and hides the bar. Status 4 is handled as going offline. All three are
     * skipped while DeviceManager.ignoreStatusEvents is true.
     */
    private void onDeviceStatusChanged(fe event) {

        DeviceInfo deviceInfo = event.a();
        switch (deviceInfo.status) {
            case 0:
                if (!DeviceManager.ignoreStatusEvents){
                    mProgressBar.setVisibility(View.VISIBLE);
                }
                break;
            case 3:
                if (!DeviceManager.ignoreStatusEvents){

                    connectMeshAddress = mMeshLampApplication.getConnectDevice().meshAddress & 0xFF;

                    // The status request is sent before the cache is cleared, so any replies are
                    // applied to an empty map.
                    LightController.requestAllStatus();
                    if (mDeviceSparseArray != null && mDeviceSparseArray.size() != 0) {
                        // With the cache empty, the next online notification finds no entry and
                        // rebuilds the whole map through DeviceStatusUpdater.updateDevices.
                        mDeviceSparseArray.clear();
                    }

                    mProgressBar.setVisibility(View.INVISIBLE);
                }
                break;
            case 4:
                if (!DeviceManager.ignoreStatusEvents){
                    this.onMeshOffline();
                }

                break;
        }
    }

    /**
     * Animates the view's Y property from startY to endY after a start delay equal to the
     * duration, then sets GONE when the animation ends. With timeMillis 500, the view is hidden
     * about 1000 ms after the call. Because of the delay, the listener added after start() still
     * receives the end callback.
     */
    private void viewTranslateYGone(final View view, float startY, float endY, int timeMillis) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "Y", startY, endY).setDuration(timeMillis);
        animator.setStartDelay(timeMillis);
        animator.start();
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Makes the view visible before moving it, with no start delay, so the slide can be seen from
     * its first frame.
     */
    private void viewTranslateYIn(View view, float startY, float endY, int timeMillis) {
        if (view.getVisibility() !=  View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "Y", startY, endY).setDuration(timeMillis);
        animator.start();
    }

    /**
     * Detects a mesh change by name alone, so a mesh with the same name but a different password
     * is not treated as a switch. Both mMesh and the current mesh must be non-null.
     */
    private void mSwitchNetwork() {
        if (!DeviceManager.getInstance().getCurrentMesh().name.equals(mMesh.name)) {
            mMesh = DeviceManager.getInstance().getCurrentMesh();
            mDeviceListFragment.refreshAllData();
            if (mDeviceSparseArray != null) {
                mDeviceSparseArray.clear();
            }
        }
    }

    private void onDeviceType(fh event) {
        // Both blocks lock the same monitor, and Java monitors are reentrant, so the inner block
        // adds nothing. The lock is shared with the synchronized onOnlineStatusNotify, so type
        // updates and status updates never run at the same time.
        synchronized (this) {
            synchronized (this) {
                DeviceStatusUpdater.updateDeviceType(event.a());
            }
        }
    }

    /**
     * A list of two entries or fewer is merged entry by entry. A larger list rebuilds the whole
     * map in one DeviceStatusUpdater.updateDevices call.
     */
    private synchronized void onOnlineStatusNotify(fh event) {

        // The list from event.b() is cast without checking its element type; a foreign element
        // would only fail when the loop reads it as an OnlineStatusItem.
        List<OnlineStatusNotification.OnlineStatusItem> mNotificationInfoList = (List) event.b();

        if (mNotificationInfoList != null && mNotificationInfoList.size() > 0){
            if (!DeviceManager.ignoreStatusEvents){
                DeviceManager.handler.post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                Log.i("test_data", "Size==" + mNotificationInfoList.size());
                if (mNotificationInfoList.size() <= 2) {
                    for (OnlineStatusNotification.OnlineStatusItem notificationInfo : mNotificationInfoList){
                        int meshAddr = notificationInfo.meshAddress;
                        int brightness = notificationInfo.brightness;
                        int status = notificationInfo.status;
                        int type = notificationInfo.reserve;
                        ConnectionStatus connectionStatus = notificationInfo.connectionStatus;

                        DeviceInfo2 deviceInfo = null;
                        if (mDeviceSparseArray != null){
                            deviceInfo = mDeviceSparseArray.get(meshAddr);
                        }

                        // The full notification list is passed to updateDevices even though only
                        // one entry triggered the call, and the loop goes on afterwards. With two
                        // entries that are both uncached, updateDevices runs twice and the list is
                        // redrawn twice.
                        if (deviceInfo == null || status == 0) {
                            // DeviceStatusUpdater.updateDevices may return a different map, so the field is reassigned and
                            // null-checked before use.
                            mDeviceSparseArray = DeviceStatusUpdater.updateDevices(mNotificationInfoList, mDeviceSparseArray);
                            if (mDeviceListFragment != null && mDeviceSparseArray != null){
                                mDeviceListFragment.notifyDataSetChanged(mDeviceSparseArray);
                            }
                        } else {
                            // Connection status and brightness are written to the cached entry
                            // even when DeviceManager.deviceArray has no entry for this address.
                            deviceInfo.connectionStatus = connectionStatus;
                            deviceInfo.brightness = brightness;
                            // type is tested before it is overwritten from
                            // DeviceManager.deviceArray below, so the previous value is what
                            // counts.
                            if (deviceInfo.type == 41215) {
                                LightController.requestDeviceInfo(deviceInfo.meshAddress);
                            }

                            // Without a DeviceManager.deviceArray entry, only connection status and
                            // brightness change, and the list is not refreshed.
                            if (DeviceManager.deviceArray.get(meshAddr) != null) {
                                if (DeviceManager.deviceArray.get(meshAddr) != null){
                                    deviceInfo.name = DeviceManager.deviceArray.get(meshAddr).name;
                                    deviceInfo.type = DeviceManager.deviceArray.get(meshAddr).type;
                                    deviceInfo.online = DeviceManager.deviceArray.get(meshAddr).online;
                                }
                                // The shared DeviceManager.deviceArray entry gets the same
                                // connection status, so mIMeshDevListener reads the current on/off
                                // state from it later.
                                DeviceManager.deviceArray.get(meshAddr).connectionStatus = connectionStatus;
                                deviceInfo.update();
                                if (mDeviceListFragment != null){
                                    mDeviceListFragment.notifyDataSetChanged(deviceInfo, 2);
                                }
                            }
                        }
                    }

                } else {
                    // More than two entries go through one bulk update, which avoids a separate
                    // redraw per device.
                    mDeviceSparseArray = DeviceStatusUpdater.updateDevices(mNotificationInfoList, mDeviceSparseArray);
                    if (mDeviceListFragment != null && mDeviceSparseArray != null) {
                        mDeviceListFragment.notifyDataSetChanged(mDeviceSparseArray);
                    }
                }
            }
        }
    }

    private void onServiceConnected(fi event) {

        // The connect attempt in onResume does nothing while TelinkLightService.Instance() is
        // null, so it is repeated once the service reports it is connected.
        this.autoConnect();
    }

    private void onServiceDisconnected(fi event) {

    }

    /**
     * Every DeviceManager.deviceArray entry has online cleared, and the list is redrawn from the
     * now empty cache.
     */
    private void onMeshOffline() {
        mDeviceSparseArray.clear();
        for (int x = 0; x < DeviceManager.deviceArray.size(); x++){
            DeviceManager.deviceArray.valueAt(x).online = false;
        }
        // Receives the cleared cache, not DeviceManager.deviceArray, so the redraw starts from an
        // empty map.
        mDeviceListFragment.notifyDataSetChanged(mDeviceSparseArray);
    }

    private void onMeshError(fg event) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when onCreate returned early to relaunch the launcher.
        if (mMeshLampApplication == null) {
            return;
        }
        // Called first, while DeviceManager.getInstance().getCurrentMesh() is still read from the
        // shared state.
        SdkUtil.saveMeshName(DeviceManager.getInstance().getCurrentMesh().name);
        unregisterReceiver(mReceiver);
        unregisterReceiver(mWifiReceiver);
        if (DeviceManager.tuyaBlueMesh != null) {
            DeviceManager.tuyaBlueMesh.unRegisterMeshDevListener();
        }
        ki.a().c();
        // Stops the refresh that ReFreshNotify started, so it does not continue after this screen
        // is gone.
        TelinkLightService.Instance().autoRefreshNotify(false, null);
        // Removes this activity from every event name that addListener registered.
        mMeshLampApplication.removeEventListener(this);
        DeviceManager.removeActivity(MainActivity.class.getSimpleName());
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {// 蓝牙状态
                // A missing extra reads as 0, which matches neither case, so the broadcast is
                // ignored; the turning-on and turning-off states are ignored as well.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        // 蓝牙关闭
                        showToast(getString(R.string.ble_close));
                        // With Bluetooth off, only cloud data can be shown, so the cloud load runs
                        // right away instead of waiting for onResume.
                        initNetData();
                        break;

                    case BluetoothAdapter.STATE_ON:
                        // 蓝牙打开
                        showToast(getString(R.string.ble_open));
                        // The service is put into idle mode before autoConnect starts a new
                        // connection.
                        TelinkLightService.Instance().idleMode(true);
                        autoConnect();
                        break;
                }
            }
        }
    };

    private BroadcastReceiver mWifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without EXTRA_WIFI_STATE, such as connectivity changes, read as 0, which
            // is WIFI_STATE_DISABLING.
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                    0);
            switch (wifiState) {
                case WifiManager.WIFI_STATE_ENABLED:
                    break;
            }
        }
    };

    /**
     * Registered in autoConnect and unregistered in onDestroy. Its update callbacks change device
     * state only while the local service is missing or not logged in, so cloud data is not mixed
     * in while a local connection is active.
     */
    IMeshDevListener mIMeshDevListener = new IMeshDevListener() {

        @Override
        public void onDpUpdate(String devId, String dps) {
            dismiss();
            Log.i("test_data", devId + "---" + dps);
            if (TelinkLightService.Instance() == null || !TelinkLightService.Instance().isLogin()){
                // The device id is read as hexadecimal here, so "1a" becomes address 26 and "10"
                // becomes 16.
                int meshAddr = Integer.parseInt(devId, 16);
                DeviceInfo2 newDeviceInfo = DeviceManager.deviceArray.get(meshAddr);
                if (newDeviceInfo != null) {
                    JSONObject jsonObject = JSON.parseObject(dps);
                    // dps holds the data points that changed: a boolean under "1" (else the device
                    // keeps its on-state), brightness under "3", read only when the device is on;
                    // when off or not reported, the old brightness is kept.
                    Boolean onOff = (Boolean) jsonObject.get("1");
                    if (onOff == null) {
                        onOff = newDeviceInfo.connectionStatus == ConnectionStatus.ON;
                    }
                    newDeviceInfo.connectionStatus = onOff ? ConnectionStatus.ON : ConnectionStatus.OFF;
                    if (onOff && jsonObject.containsKey("3")){
                        // The value under "3" is cast to Integer; a JSON value of another type
                        // would throw ClassCastException.
                        newDeviceInfo.brightness = (Integer) jsonObject.get("3");
                    }
                    newDeviceInfo.update();
                    // Redraws only this one device, using the same call and value 2 as the local
                    // status handler.
                    mDeviceListFragment.notifyDataSetChanged(newDeviceInfo, 2);
                }
            }

        }

        @Override
        public void onStatusChanged(List<String> onLines, List<String> offLines) {
            if (TelinkLightService.Instance() == null || !TelinkLightService.Instance().isLogin()){
                if (onLines != null && onLines.size() != 0){
                    for (String s: onLines){
                        // Here the ids are read as decimal, so "10" is address 10; a non-numeric
                        // id throws NumberFormatException.
                        int meshAddr = Integer.parseInt(s);
                        DeviceInfo2 newDeviceInfo = DeviceManager.deviceArray.get(meshAddr);
                        if (newDeviceInfo != null) {
                            newDeviceInfo.connectionStatus = ConnectionStatus.ON;
                            newDeviceInfo.update();
                        }
                    }
                }


                if (offLines != null && offLines.size() != 0){
                    for (String s: offLines){
                    int meshAddr = Integer.parseInt(s);
                        DeviceInfo2 newDeviceInfo = DeviceManager.deviceArray.get(meshAddr);
                        if (newDeviceInfo != null) {
                            // Offline devices are set to OFFLINE rather than OFF, keeping them
                            // apart from devices that are reachable but switched off.
                            newDeviceInfo.connectionStatus = ConnectionStatus.OFFLINE;
                            newDeviceInfo.update();
                        }
                    }
                }

                // The full DeviceManager.deviceArray map is sent once, after both lists have been
                // applied.
                mDeviceListFragment.notifyDataSetChanged(DeviceManager.deviceArray);
            }
        }

        @Override
        public void onNetworkStatusChanged(String devId, boolean status) {
            Log.i("test_data", devId + status);
        }

        @Override
        public void onRawDataUpdate(byte[] srcData) {
            Log.i(TAG, "byte" + lg.a(srcData));
        }


    };
    
    public void initNetData() {
        // Returns when SdkUtil.isCloudMode() is false or a local login is active. The cache is
        // rebuilt only when DeviceManager.tuyaBlueMesh is set.
        if (!SdkUtil.isCloudMode() || (TelinkLightService.Instance() != null && TelinkLightService.Instance().isLogin())){
            return;
        }
        
        if (DeviceManager.tuyaBlueMesh != null) {
            // The current cache is passed in, and the returned map replaces the field before the
            // list is redrawn from it.
            mDeviceSparseArray = SubDeviceSync.loadSubDevices(mDeviceSparseArray);
            mDeviceListFragment.notifyDataSetChanged(mDeviceSparseArray);
        }

    }
}
