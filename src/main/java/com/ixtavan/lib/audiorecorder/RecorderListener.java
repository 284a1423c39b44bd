package com.ixtavan.lib.audiorecorder;

/**
 * Called from the capture thread while recording, and once when it ends or fails.
 */
public interface RecorderListener {

    /**
     * The first read bytes of buffer are the encoded audio just written; volume is -1 when unknown.
     */
    void onRecordProgress(byte[] buffer, int read, int volume);

    void onRecordEnd(boolean manual);

    void onRecordError(Throwable throwable);
}
