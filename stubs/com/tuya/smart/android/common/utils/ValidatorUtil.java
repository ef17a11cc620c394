// Stand-in for the cloud SDK's input validator.
package com.tuya.smart.android.common.utils;

import android.util.Patterns;

public class ValidatorUtil {
    public static boolean isEmail(String text) {
        return text != null && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }
}
