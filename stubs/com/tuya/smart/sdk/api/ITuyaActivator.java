// Stand-in for the cloud SDK's gateway activator (network configuration of a Wi-Fi gateway).
package com.tuya.smart.sdk.api;

public interface ITuyaActivator {
    void start();

    void stop();

    void onDestroy();
}
