// Stand-in for the cloud SDK's result callback.
package com.tuya.smart.sdk.api;

public interface IResultCallback {
    void onError(String errorCode, String errorMessage);

    void onSuccess();
}
