/*
 * Sends the SDK's messages to Logcat under one tag, joining any number of parts into a single
 * line.
 */
package com.ju.component.logger;

import android.util.Log;

import java.util.Arrays;

/**
 * The account SDK's log.
 */
public final class AccountLogger {
    private static final String TAG = "AccountSdk";

    public static void info(Object... parts) {
        Log.i(TAG, join(parts));
    }

    public static void debug(Object... parts) {
        Log.d(TAG, join(parts));
    }

    public static void logException(Throwable error, Object... parts) {
        Log.w(TAG, join(parts), error);
    }

    /** The parts as one line; arrays as their items */
    public static String join(Object... parts) {
        StringBuilder text = new StringBuilder();
        for (Object part : parts) {
            // Only an Object[] part is expanded. A primitive array such as int[] is appended by
            // its default toString, and a null part as "null".
            text.append(part instanceof Object[] ? Arrays.toString((Object[]) part) : part);
        }
        return text.toString();
    }
}
