// Stand-in for the cloud SDK's sign-in callback.
package com.tuya.smart.android.user.api;

public interface ILoginCallback {
    void onSuccess();

    void onError(String code, String error);
}
