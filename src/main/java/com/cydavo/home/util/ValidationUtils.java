/*
 * Checks login-form input by combining the platform's PhoneNumberUtils test with a digit count.
 */
package com.cydavo.home.util;

import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

/**
 * Input checks of the login form.
 */
public class ValidationUtils {

    private ValidationUtils() {
    }

    /**
     * A phone number of 6 to 15 digits, optionally with a leading + and separators.
     */
    public static boolean isValidPhone(Context context, String phone) {
        // Spaces, brackets and dashes are removed before the global-number test. For example,
        // "12-34 56" has 6 digits and meets the count, while 16 digits fail it.
        if (TextUtils.isEmpty(phone) || !PhoneNumberUtils.isGlobalPhoneNumber(phone.replaceAll("[ ()-]", ""))) {
            return false;
        }
        int digits = phone.replaceAll("\\D", "").length();
        return digits >= 6 && digits <= 15;
    }
}
