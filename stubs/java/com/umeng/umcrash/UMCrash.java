/*
 * Stand-in for Umeng's crash SDK (UMCrash, not served by any registry): the one member the app
 * calls. A custom log goes to the app's log instead of Umeng's servers.
 */
package com.umeng.umcrash;

import android.util.Log;

public class UMCrash {

    public static void generateCustomLog(String type, String log) {
        Log.i("UMCrash", type + ": " + log);
    }
}
