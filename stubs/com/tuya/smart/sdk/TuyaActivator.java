// Stand-in for the cloud SDK's activator and the Wi-Fi gateway it configures: a token from the cloud,
// then the gateway takes the Wi-Fi credentials and binds (its id is derived from SSID and token).
// Callbacks arrive on the main thread.
package com.tuya.smart.sdk;

import android.os.Handler;
import android.os.Looper;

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

            /** Steps device_find and device_bind_success, then success; a Wi-Fi password under 8 characters fails. */
            @Override
            public void start() {
                final ITuyaSmartActivatorListener listener = builder.getListener();
                final String password = builder.getPassword();
                if (password == null || password.length() < 8) {
                    handler.post(() -> listener.onError("WIFI_PASSWORD_ERROR", "Wi-Fi password too short"));
                    return;
                }
                final String gwId = "gw" + Integer.toHexString((builder.getSsid() + builder.getToken()).hashCode());
                handler.post(() -> listener.onStep("device_find", gwId));
                handler.post(() -> listener.onStep("device_bind_success", gwId));
                handler.post(() -> listener.onActiveSuccess(new GwDevResp(gwId)));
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
}
