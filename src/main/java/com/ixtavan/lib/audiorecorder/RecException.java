package com.ixtavan.lib.audiorecorder;

/**
 * A recorder failure with its code (see BaseRecorder.start).
 */
public class RecException extends Exception {
    public int code;

    public RecException(int code) {
        super("record error " + code);
        this.code = code;
    }

    public RecException(int code, Throwable cause) {
        super("record error " + code, cause);
        this.code = code;
    }
}
