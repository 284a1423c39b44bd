/*
 * Callbacks reported to the caller: request start, volume changes with audio bytes, end of speech,
 * partial or final results, and errors.
 */
package com.ixtavan.lib.speech.socket;

import com.ixtavan.lib.speech.SpeechEvalException;
import com.ixtavan.lib.response.EvaluatorResult;

public interface EvalListener {
   void onBeginOfSpeech(String requestId);
   void onVolumeChanged(int volume, byte[] data);
   void onEndOfSpeech();
   void onResult(EvaluatorResult result, boolean complete);
   void onError(SpeechEvalException speechError);
}
