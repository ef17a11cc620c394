package com.braralor.meshlamp.ui.activity;

/**
 * Password reset for an account that is a phone number: the same form and cloud calls as the
 * e-mail one.
 */
public class PhoneResetPasswordActivity extends ResetEmailPasswordActivity {
}
