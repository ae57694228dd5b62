package com.velvonex.sdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.velvonex.sdk.fanti.R;

import java.util.Locale;
import java.util.regex.Pattern;

public class StringUtil {

    /**
     * Lower case only, matching what Cryptography.md5 produces.
     */
    private static final Pattern MD5 = Pattern.compile("^[0-9a-f]{32}$");
    /**
     * The range \x21 to \x7E is printable ASCII without the space (0x20), so any space or
     * non-ASCII character fails.
     */
    private static final Pattern PRINTABLE = Pattern.compile("^[\\x21-\\x7E]+$");

    /**
     * The device's country as an ISO code, e.g. "TW".
     */
    public static String getLocalCountry() {
        return Locale.getDefault().getCountry();
    }

    /**
     * Refuses, with a toast, text holding spaces or characters outside printable ASCII. Empty text
     * passes, so the callers' own empty checks still speak.
     */
    public static boolean checkInput(Context context, String text) {
        if (TextUtils.isEmpty(text) || PRINTABLE.matcher(text).matches()) {
            return true;
        }
        ToastUtil.showLongToast(context, R.string.velvonex_input_illegal_limit);
        return false;
    }

    /**
     * The password as sent: the MD5 hex of what was typed, or the text itself when it already is
     * one (a stored password refilled into the field).
     */
    public static String generatePassword(String text) {
        // A typed password that is itself 32 lower-case hex characters is sent unhashed.
        if (isMd5(text)) {
            return text;
        }
        return Cryptography.md5(text);
    }

    /**
     * Whether the text is an MD5 hex, the form a stored password has.
     */
    public static boolean isMd5(CharSequence text) {
        // Null text throws rather than returning false.
        return MD5.matcher(text).matches();
    }
}
