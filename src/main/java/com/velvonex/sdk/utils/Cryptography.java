/*
 * Hashes text to a lower-case hex MD5 string, logging a failure and returning an empty string
 * instead of throwing.
 */
package com.velvonex.sdk.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class Cryptography {

    /**
     * Lower-case hex MD5 of the UTF-8 text.
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff reads the byte as unsigned, so byte -1 prints "ff", and %02x
                // keeps the leading zero, so 5 prints "05".
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            Log.e("md5 error " + e);
            return "";
        }
    }
}
