/*
 * Sends a string as one text WebSocket message and logs it; toString includes the text, so a
 * queued request shows it in SpeechWebSocketClient's log lines.
 */
package com.ixtavan.lib.speech.message;

import com.ixtavan.lib.logging.EvalLog;

import okhttp3.WebSocket;

/**
 * Description:文字内容
 */
public class TextRequest implements Request {

    private String text;

    public TextRequest(String text) {
        this.text = text;
    }

    @Override
    public void send(WebSocket webSocket) {
        webSocket.send(text);
        EvalLog.info("send: " + text);
    }

    @Override
    public String toString() {
        return "TextRequest{" +
                "text='" + text + '\'' +
                '}';
    }
}
