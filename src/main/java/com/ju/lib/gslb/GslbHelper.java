/*
 * Clamps timeout and ratio values into fixed ranges, and wraps a GslbCall in a config that uses
 * one timeout for both read and connect, with retries and redirects off.
 */
package com.ju.lib.gslb;

import com.ju.lib.network.http.gslb.interceptor.GslbCall;
import com.ju.lib.gslb.config.GslbConfig;

/**
 * 工具类：
 * 1. 各种转换
 *
 */

public class GslbHelper {
    /**
     * Inclusive range 150 to 300: for example, 100 gives 150, 400 gives 300, and 200 is returned
     * unchanged.
     */
    public static int clampTimeout(int gslbTimeout) {
        if (gslbTimeout < 150)
            return 150;

        if (gslbTimeout > 300)
            return 300;

        return gslbTimeout;
    }

    /**
     * Range 0.5 to 5.0, so 7.5 gives 5.0; NaN fails both checks and is returned as is.
     */
    public static double clampRatio(double gslbRatio) {
        if (gslbRatio < 0.5)
            return 0.5;

        if (gslbRatio > 5.0)
            return 5.0;

        return gslbRatio;
    }

    public static GslbCall buildRequest(long timeout, GslbCall requestBody) {
        GslbConfig.Builder gconfig = new GslbConfig.Builder();

        gconfig.setReadTimeout(timeout);
        gconfig.setConnectTimeout(timeout);
        gconfig.setRetryEnabled(false);
        gconfig.setFollowRedirects(false);

        return new GslbCall(gconfig, requestBody);
    }
}
