/*
 * Writes log lines under the tag GameSdk at info, debug or error level, each message being the
 * given parts joined by AccountLogger.join; error also logs the throwable's stack trace.
 */
package com.ju.component.rights.gamesdk.util;

import android.util.Log;

import com.ju.component.logger.AccountLogger;

/**
 * The game SDK's log.
 */
public final class Logger {
    private static final String TAG = "GameSdk";

    public static void info(Object... parts) {
        Log.i(TAG, AccountLogger.join(parts));
    }

    public static void debug(Object... parts) {
        Log.d(TAG, AccountLogger.join(parts));
    }

    public static void error(Throwable error, Object... parts) {
        Log.e(TAG, AccountLogger.join(parts), error);
    }
}
