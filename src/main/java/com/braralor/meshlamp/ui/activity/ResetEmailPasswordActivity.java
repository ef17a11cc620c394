/*
 * Sets a new password for the account and country code passed in the extras. The get-code button
 * asks TuyaUser to send a verification code. The confirm button sends the typed code and new
 * password through resetPassword. Errors from either call show the cloud's message as a toast, and
 * the screen closes only when the reset succeeds.
 */
package com.braralor.meshlamp.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.tuya.smart.sdk.TuyaUser;
import com.tuya.smart.sdk.api.IResultCallback;
import com.braralor.meshlamp.R;

/**
 * New password for the account of the extras (account, countryCode): a verification code from the
 * cloud, then the code and the new password. PhoneResetPasswordActivity is this screen for phone
 * accounts.
 */
public class ResetEmailPasswordActivity extends BaseActivity {
    private String mAccount;
    private String mCountryCode;
    private EditText mEtCode;
    private EditText mEtNewPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_reset_password);
        // Both extras go to the cloud calls unchecked; the screen has no field of its own for
        // them.
        mAccount = getIntent().getStringExtra("account");
        mCountryCode = getIntent().getStringExtra("countryCode");
        ((TextView) findViewById(R.id.screen_tv_reset_account)).setText(mAccount);
        mEtCode = (EditText) findViewById(R.id.screen_et_code);
        mEtNewPassword = (EditText) findViewById(R.id.screen_et_new_password);
        // Each tap makes a separate code request, so the user can ask again if a code does not
        // arrive.
        findViewById(R.id.screen_btn_get_code).setOnClickListener(v ->
                TuyaUser.getUserInstance().getValidateCode(mCountryCode, mAccount, new IResultCallback() {
                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        showToast(errorMessage);
                    }

                    @Override
                    public void onSuccess() {
                        showToast(getString(R.string.screen_code_sent));
                    }
                }));
        findViewById(R.id.screen_btn_reset_confirm).setOnClickListener(v -> resetPassword());
    }

    private void resetPassword() {
        // The code is trimmed but the password is not, so spaces typed in the password are kept.
        String code = mEtCode.getText().toString().trim();
        String password = mEtNewPassword.getText().toString();
        // Empty fields stop here with a toast and no cloud call.
        if (TextUtils.isEmpty(code) || TextUtils.isEmpty(password)) {
            showToast(getString(R.string.screen_fill_all));
            return;
        }
        TuyaUser.getUserInstance().resetPassword(mCountryCode, mAccount, code, password, new IResultCallback() {
            @Override
            public void onError(String errorCode, String errorMessage) {
                showToast(errorMessage);
            }

            @Override
            public void onSuccess() {
                showToast(getString(R.string.screen_password_changed));
                // The screen closes only on success; on error it stays open so the user can
                // correct the code or the password.
                finish();
            }
        });
    }
}
