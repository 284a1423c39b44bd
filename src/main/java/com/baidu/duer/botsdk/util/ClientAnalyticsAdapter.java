package com.baidu.duer.botsdk.util;

import com.baidu.duer.bot.util.AnalyticsData;
import com.baidu.duer.botsdk.BotSdk;

/**
 * The SDK's own analytics events, handed to the master through BotSdk.uploadAnalyticsData.
 */
public class ClientAnalyticsAdapter {

    private static final ClientAnalyticsAdapter INSTANCE = new ClientAnalyticsAdapter();

    public static ClientAnalyticsAdapter getInstance() {
        return INSTANCE;
    }

    public void onEvent(String id, String type, String name, String success, String reason, String extra) {
        AnalyticsData data = new AnalyticsData();
        data.id = id;
        data.type = type;
        data.name = name;
        data.success = success;
        data.reason = reason;
        data.extra = extra;
        BotSdk.getInstance().uploadAnalyticsData(data);
    }
}
