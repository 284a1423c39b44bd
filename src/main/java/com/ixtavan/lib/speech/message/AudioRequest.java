/*
 * Wraps a byte array that is sent over a WebSocket as a single binary message covering its whole
 * length.
 */
package com.ixtavan.lib.speech.message;

import okio.ByteString;

import com.ixtavan.lib.logging.EvalLog;

import okhttp3.WebSocket;

/**
 * Description:语音内容
 */
public class AudioRequest implements Request {

    private byte[] data;

    public AudioRequest(byte[] data) {
        this.data = data;
    }

    @Override
    public void send(WebSocket webSocket) {
        webSocket.send(ByteString.of(data, 0, data.length));
        EvalLog.info("send: audio data length=" + data.length);
    }
}
