/*
 * Converts text and bytes to and from Base64 with Android's codec: encoding adds no line breaks,
 * and decoding gives empty bytes, or "", for null or malformed input instead of throwing.
 */
package com.norvivia.newlms.Utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/** Base64 of the text fields that the server sends and receives encoded. */
public class MyBase64 {

    public static String encode(String text) {
        return encode(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        try {
            return Base64.decode(text == null ? "" : text, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return new byte[0];
        }
    }

    public static String decodeToString(String text) {
        return new String(decode(text), StandardCharsets.UTF_8);
    }
}
