/* Stand-in for the TV store pay SDK's log (not served anywhere). */
package com.pay.ui.common;

import android.util.Log;

public final class LogUtil {
    private static final String TAG = "StorePay";

    public static void debug(String text) {
        Log.d(TAG, text);
    }

    public static void info(String text) {
        Log.i(TAG, text);
    }

    public static void infoWithTag(String tag, String text) {
        Log.i(TAG, tag + ": " + text);
    }
}
