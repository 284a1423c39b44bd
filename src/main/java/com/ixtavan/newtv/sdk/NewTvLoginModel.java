package com.ixtavan.newtv.sdk;

/**
 * The NewTV SDK's device login answer (JSON): errorCode "1" with a uid means the device is
 * authorised; otherwise message says why not.
 */
public class NewTvLoginModel {
    private String uid = "";
    private String errorCode = "";
    private String message = "";
    private String mac = "";

    public String getUid() {
        return uid;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public String getMac() {
        return mac;
    }
}
