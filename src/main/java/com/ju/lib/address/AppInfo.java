/*
 * Holds an application's identity: four values fixed by the constructor and readable through
 * getters, plus four public fields set afterwards. copy builds a new instance carrying all eight
 * values, so later changes to the copy's public fields leave the source unchanged.
 */
package com.ju.lib.address;

public class AppInfo {
    private String id;
    private String key;
    private String version;
    private String deviceType;

    public String channel;

    public String appId;

    public String appKey;
    public String appSecret;

    public AppInfo(String id, String key, String version, String deviceType) {
        this.id = id;
        this.key = key;
        this.version = version;
        this.deviceType = deviceType;
    }

    public String getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getVersion() {
        return version;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public AppInfo copy() {
        AppInfo copy = new AppInfo(id, key, version, deviceType);
        copy.appId = appId;
        copy.appKey = appKey;
        copy.appSecret = appSecret;
        copy.channel = channel;
        return copy;
    }
}
