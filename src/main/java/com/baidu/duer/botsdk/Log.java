package com.baidu.duer.botsdk;

/**
 * The SDK's log: every line under one tag; debug lines only once enableLog(true) is called.
 */
public class Log {

    private static final String TAG = "botsdk";
    private static boolean debug;

    public static void setDebug(boolean debug) {
        Log.debug = debug;
    }

    public static void d(String msg) {
        if (debug) {
            android.util.Log.d(TAG, msg);
        }
    }

    public static void i(String msg) {
        android.util.Log.i(TAG, msg);
    }

    public static void w(String msg) {
        android.util.Log.w(TAG, msg);
    }

    public static void e(String msg) {
        android.util.Log.e(TAG, msg);
    }
}
