/*
 * Events that SocketListener raises from the WebSocket: parsed results with a finished flag, coded
 * errors, and the end of the exchange.
 */
package com.ixtavan.lib.speech.socket;

import com.ixtavan.lib.speech.SpeechEvalException;
import com.ixtavan.lib.response.EvaluatorResult;

public interface SocketCallback {
    void onResult(EvaluatorResult result, boolean finished);

    void onError(SpeechEvalException e);

    void onEnd();

}
