/*
 * Static facade that forwards messages under a fixed tag to one shared Logger. Every call does
 * nothing until setLogger installs a non-null logger, and passing null turns logging off again.
 */
package com.ixtavan.lib.logging;

import android.util.Log;

public class EvalLog {
    private static String TAG = "SpeechEval";
    private static Logger logger;

    public static void setLogger(Logger logger) {
        EvalLog.logger = logger;
    }

    /**
     * Info-level messages go to the logger's debug level, because Logger has no info method.
     */
    public static void info(String msg) {
        if (logger != null) {
            logger.debug(TAG, msg);
        }
    }

    public static void verbose(String msg) {
        if (logger != null) {
            logger.verbose(TAG, msg);
        }
    }

    public static void error(String msg) {
        if (logger != null) {
            logger.error(TAG, msg);
        }
    }

    /**
     * Converts the whole stack trace to a single string and logs it as one error entry.
     */
    public static void logStackTrace(Throwable throwable) {

        if (logger != null) {
            String out = Log.getStackTraceString(throwable);

            logger.error(TAG, out);
        }
    }

    public static void logWithTag(String tag, String msg) {
        if (logger != null) {
            logger.debug(tag, msg);
        }
    }
}
