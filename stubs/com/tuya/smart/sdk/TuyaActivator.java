// Stand-in for the cloud SDK's activator and the Wi-Fi gateway it configures: a token from the cloud,
// then the gateway takes the Wi-Fi credentials and binds (its id is derived from SSID and token).
// Callbacks arrive on the main thread.
package com.tuya.smart.sdk;

import android.os.Handler;
import android.os.Looper;

import com.telink.bluetooth.light.LightService;
import com.tuya.smart.android.device.api.response.GwDevResp;
import com.tuya.smart.sdk.api.ITuyaActivator;
import com.tuya.smart.sdk.api.ITuyaActivatorGetToken;
import com.tuya.smart.sdk.api.ITuyaSmartActivatorListener;
import com.tuya.smart.sdk.builder.ActivatorBuilder;

public class TuyaActivator {
    private static final TuyaActivator INSTANCE = new TuyaActivator();

    public static TuyaActivator getInstance() {
        return INSTANCE;
    }

    /** A token for the mesh netId; only for a signed-in user. */
    public void getMeshToken(final String netId, final ITuyaActivatorGetToken callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TuyaUser.getUserInstance().isLogin()) {
                callback.onSuccess("token-" + netId);
            } else {
                callback.onFailure("USER_NOT_LOGIN", "not signed in");
            }
        });
    }

    public ITuyaActivator newMultiActivator(final ActivatorBuilder builder) {
        return new ITuyaActivator() {
            private final Handler handler = new Handler(Looper.getMainLooper());

            /**
             * Steps device_find (1.5 s) and device_bind_success (2.5 s), then success (3 s); a Wi-Fi password under 8 characters fails.
             * With no gateway lamp of the mesh in reach nothing answers (the caller's own timeout ends it).
             */
            @Override
            public void start() {
                if (!gatewayInReach()) {
                    return;
                }
                final ITuyaSmartActivatorListener listener = builder.getListener();
                final String password = builder.getPassword();
                if (password == null || password.length() < 8) {
                    handler.post(() -> listener.onError("WIFI_PASSWORD_ERROR", "Wi-Fi password too short"));
                    return;
                }
                final String gwId = "gw" + Integer.toHexString((builder.getSsid() + builder.getToken()).hashCode());
                handler.postDelayed(() -> listener.onStep("device_find", gwId), 1500);
                handler.postDelayed(() -> listener.onStep("device_bind_success", gwId), 2500);
                handler.postDelayed(() -> listener.onActiveSuccess(new GwDevResp(gwId)), 3000);
            }

            @Override
            public void stop() {
                handler.removeCallbacksAndMessages(null);
            }

            @Override
            public void onDestroy() {
                stop();
            }
        };
    }

    /** A lamp with the gateway module (lamps.txt wifi 1), online and in the mesh. */
    private static boolean gatewayInReach() {
        for (LightService.Lamp lamp : LightService.lamps()) {
            if (lamp.wifi && lamp.online && !lamp.removed) {
                return true;
            }
        }
        return false;
    }
}
