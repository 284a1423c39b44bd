/* Stand-in for the TV store pay SDK's timing report (not served anywhere): to the log. */
package com.pay.ui.common;

public final class StatReporter {
    public static void report(String appKey, String pid, String order, String start, String extra,
                              String serverIn, String serverOut, String end) {
        LogUtil.info("pay info timing " + appKey + " " + pid + " " + order + ": " + start + " " + serverIn + " " + serverOut + " " + end);
    }
}
