// Stand-in for the cloud SDK's user service (the cloud's accounts): sign-in, sign-out and password reset.
// Sign-in accepts an account whose password was set by resetPassword only with that password, and any
// other non-empty account with a password of at least 6 characters. Callbacks arrive on the main thread.
package com.tuya.smart.sdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.android.user.api.ILogoutCallback;
import com.tuya.smart.sdk.api.IResultCallback;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class TuyaUser {
    private static final TuyaUser INSTANCE = new TuyaUser();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private boolean login;

    public static TuyaUser getUserInstance() {
        return INSTANCE;
    }

    /** A new cloud (tests start from it): no session, codes or changed passwords, no mesh devices. */
    public static void reset() {
        INSTANCE.login = false;
        INSTANCE.passwords.clear();
        INSTANCE.codes.clear();
        TuyaBlueMesh.meshes.clear();
    }

    /** Signed in to the cloud in this process. */
    public boolean isLogin() {
        return login;
    }

    public void login(String countryCode, final String account, final String password, final ILoginCallback callback) {
        post(() -> {
            if (TextUtils.isEmpty(account)) {
                callback.onError("ACCOUNT_EMPTY", "account is empty");
            } else if (passwords.containsKey(account) ? !passwords.get(account).equals(password)
                    : password == null || password.length() < 6) {
                callback.onError("USER_PASSWD_WRONG", "wrong account or password");
            } else {
                login = true;
                callback.onSuccess();
            }
        });
    }

    public void logout(final ILogoutCallback callback) {
        post(() -> {
            if (!login) {
                callback.onError("USER_NOT_LOGIN", "not signed in");
            } else {
                login = false;
                callback.onSuccess();
            }
        });
    }

    /** Sends a six-digit code to the account (tests read it with sentCode). */
    public void getValidateCode(String countryCode, final String account, final IResultCallback callback) {
        post(() -> {
            if (TextUtils.isEmpty(account)) {
                callback.onError("ACCOUNT_EMPTY", "account is empty");
            } else {
                codes.put(account, String.format(Locale.US, "%06d", new Random().nextInt(1000000)));
                callback.onSuccess();
            }
        });
    }

    /** The code last sent to the account and not yet used, or null. */
    public String sentCode(String account) {
        return codes.get(account);
    }

    public void resetPassword(String countryCode, final String account, final String code, final String newPassword,
                              final IResultCallback callback) {
        post(() -> {
            if (code == null || !code.equals(codes.get(account))) {
                callback.onError("CODE_WRONG", "wrong verification code");
            } else if (newPassword == null || newPassword.length() < 6) {
                callback.onError("PASSWD_TOO_SHORT", "password needs at least 6 characters");
            } else {
                codes.remove(account);
                passwords.put(account, newPassword);
                callback.onSuccess();
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
