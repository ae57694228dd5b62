/*
 * Checks user input with regular expressions and length bounds; each check returns false for null
 * rather than throwing.
 */
package com.velvonex.sdk.utils;

import java.util.regex.Pattern;

public class Validator {

    private static final Pattern NUMBER = Pattern.compile("^[0-9]+$");
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    private static final Pattern VERIFICATION_CODE = Pattern.compile("^[0-9]{6}$");

    public static boolean isNumber(String text) {
        return text != null && NUMBER.matcher(text).matches();
    }

    public static boolean validateEmail(String text) {
        // Only this check trims, so surrounding spaces pass here.
        return text != null && EMAIL.matcher(text.trim()).matches();
    }

    /**
     * 6 to 20 characters, as velvonex_password_length_limit says.
     */
    public static boolean validatePassword(String text) {
        return text != null && text.length() >= 6 && text.length() <= 20;
    }

    /**
     * The e-mail code: 6 digits.
     */
    public static boolean validateVerificationCode(String text) {
        return text != null && VERIFICATION_CODE.matcher(text).matches();
    }
}
