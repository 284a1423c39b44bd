package com.ju.component.rights.gamesdk.util;

import com.ju.lib.datareport.ReportManager;

import java.util.HashMap;

/**
 * The game SDK's event reports, through the vendor report library: the event code's first three
 * digits are its type (the first one its report type), the rest its position.
 */
public final class StatisticsReporter {
    private static final StatisticsReporter instance = new StatisticsReporter();

    public static StatisticsReporter getInstance() {
        return instance;
    }

    public void report(HashMap<String, String> params) {
        String code = params.get("eventcode");
        if (code == null || code.length() < 4 || AppUtils.context == null) {
            return;
        }
        params.put("eventType", code.substring(0, 3));
        params.put("eventPos", code.substring(3));
        ReportManager.getInstance(AppUtils.context, AppUtils.getDeviceId(), AppUtils.getAppVersionName())
                .getReporter("gamesdk").report(params);
    }
}
