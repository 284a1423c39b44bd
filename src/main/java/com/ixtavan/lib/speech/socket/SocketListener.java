/*
 * Turns WebSocket events into SocketCallback calls. Each text frame is parsed into an
 * EvaluatorResponse and routed to onResult, onError or onEnd. Close and failure events are
 * filtered by whether any message has arrived on this socket.
 */
package com.ixtavan.lib.speech.socket;

import com.ixtavan.lib.logging.EvalLog;
import com.ixtavan.lib.speech.SpeechErrors;
import com.ixtavan.lib.response.EvaluatorResponse;
import com.ixtavan.lib.response.EvaluatorResult;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.EOFException;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class SocketListener extends WebSocketListener {
    private final SocketCallback listener;
    /**
     * Set by the first text frame. Once it is true, a close no longer reports onEnd and an
     * EOFException failure is ignored.
     */
    private boolean hasReceived = false;
    private Gson gson = new Gson();

    public SocketListener(SocketCallback callback) {
        this.listener = callback;
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        if (listener == null) {
            return;
        }
        hasReceived = true;
        try {
            EvaluatorResponse response = gson.fromJson(text, EvaluatorResponse.class);
            // A nonzero server code becomes the error code; a zero code with no data becomes 3004.
            if (response.getCode() != 0) {
                listener.onError(SpeechErrors.createWithCode(response.getCode()));
            } else {
                EvaluatorResult result = response.getData();
                if (result != null) {
                    listener.onResult(result, result.getLastResponse());
                    // onEnd follows onResult only for the last response, so partial results keep
                    // the session open.
                    if (result.getLastResponse()) {
                        listener.onEnd();
                    }
                } else {
                    listener.onError(SpeechErrors.createWithCode(3004));
                }
            }
        } catch (JsonSyntaxException ex) {
            EvalLog.logStackTrace(ex);
            listener.onError(SpeechErrors.createWithCode(3003, ex));
        }
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        if (!hasReceived) {
            if (listener != null) {
                listener.onEnd();
            }
        }
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        // A failure is silent only when a message has been received and the error is an
        // EOFException; a connect failure before any frame, for example, reports 3002.
        if (!hasReceived || !(t instanceof EOFException)) {
            if (listener != null) {
                listener.onError(SpeechErrors.createWithCode(3002, t));
            }
        }
    }


}
