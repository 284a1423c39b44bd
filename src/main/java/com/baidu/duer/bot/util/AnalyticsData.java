package com.baidu.duer.bot.util;

/**
 * One analytics event of the SDK.
 */
public class AnalyticsData {

    public String id;
    public String type;
    public String name;
    public String success;
    public String reason;
    public String extra;

    @Override
    public String toString() {
        return "AnalyticsData{" + id + " " + type + " " + name + " " + success + " " + reason + " " + extra + "}";
    }
}
