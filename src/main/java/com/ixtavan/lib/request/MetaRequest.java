/*
 * Top-level request object that Gson turns into JSON with the keys meta, extra, enable_save_audio,
 * app_id, version and platform. RequestBuilder.build fills every one of them: meta carries the
 * per-request details, and the rest carry the app id, version, platform, saved-audio flag and
 * extra map.
 */
package com.ixtavan.lib.request;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class MetaRequest {
    @SerializedName("meta")
    private Meta meta;

    /**
     * The config's extra map is stored here without copying, so later changes to that map also
     * show up in this request.
     */
    @SerializedName("extra")
    private Map<String, String> extra;

    @SerializedName("enable_save_audio")
    private boolean enableSaveAudio;

    @SerializedName("app_id")
    private String appId;

    @SerializedName("version")
    private String version;

    @SerializedName("platform")
    private String platform;

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    public Meta getMeta() {
        return meta;
    }

    public void setExtra(Map<String, String> extra) {
        this.extra = extra;
    }

    public void setEnableSaveAudio(boolean enableSaveAudio) {
        this.enableSaveAudio = enableSaveAudio;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    @Override
    public String toString() {
        return "MetaRequest{" +
                "meta=" + meta +
                ", extra=" + extra +
                ", enableSaveAudio=" + enableSaveAudio +
                ", appId='" + appId + '\'' +
                ", version='" + version + '\'' +
                ", platform='" + platform + '\'' +
                '}';
    }
}
