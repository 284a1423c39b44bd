/*
 * Stand-in for the Aliyun player SDK's ErrorInfo (not served by any registry): what went wrong in
 * playback, as AliyunVodPlayerView's error listener receives it.
 */
package com.aliyun.player.bean;

public class ErrorInfo {
    private final int code;
    private final String msg;
    private final String extra;

    public ErrorInfo(int code, String msg, String extra) {
        this.code = code;
        this.msg = msg;
        this.extra = extra;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getExtra() {
        return extra;
    }
}
