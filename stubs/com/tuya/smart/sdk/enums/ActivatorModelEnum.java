// Stand-in for the cloud SDK's activation modes (EZ: the gateway listens for the Wi-Fi credentials).
package com.tuya.smart.sdk.enums;

public enum ActivatorModelEnum {
    TY_EZ
}
