package com.braralor.meshlamp.service;

import com.telink.bluetooth.light.LightService;
import com.telink.util.Event;
import com.tuya.smart.common.fe;
import com.tuya.smart.common.fi;
import com.tuya.smart.common.DeviceManager;
import com.braralor.meshlamp.application.MeshLampApplication;

/**
 * The app's light service over the mesh SDK: passes the mesh's events to the application's listeners.
 */
public class TelinkLightService extends LightService {
    private static TelinkLightService mThis;

    /** Null until the service is created. */
    public static TelinkLightService Instance() {
        return mThis;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mThis = this;
        onEvent(new fi("com.telink.bluetooth.light.EVENT_SERVICE_CONNECTED"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mThis = null;
    }

    @Override
    protected void onEvent(Event<String> event) {
        // At login the lamp logged in through becomes the app's connected device.
        if (event instanceof fe && ((fe) event).a().status == 3) {
            DeviceManager.connectDevice = getConnectDevice();
        }
        ((MeshLampApplication) getApplication()).dispatchEvent(event);
    }
}
