/*
 * Stand-in for the TV store pay SDK's parameter codec (not served anywhere): URL-safe Base64 of
 * the UTF-8 text, both ways; null stays null.
 */
package com.pay.ui.support.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public final class Codec {
    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP;

    public static String encode(String text) {
        return text == null ? null : Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), FLAGS);
    }

    public static String decode(String text) {
        try {
            return text == null ? null : new String(Base64.decode(text, FLAGS), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }
}
