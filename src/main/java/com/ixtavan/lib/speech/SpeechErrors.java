/*
 * Factory for SpeechEvalException values carrying a numeric code and an optional cause.
 */
package com.ixtavan.lib.speech;

import com.ixtavan.lib.audiorecorder.RecException;

public class SpeechErrors {
    public static SpeechEvalException createWithCode(int code, Throwable throwable) {
        // A null cause falls back to the code-only constructor, leaving no cause set.
        if (throwable == null) {
            return createWithCode(code);
        }
        return new SpeechEvalException(code, throwable);
    }

    public static SpeechEvalException createWithCode(int code) {
        return new SpeechEvalException(code);
    }

    public static SpeechEvalException fromThrowable(Throwable throwable) {
        // A RecException keeps its own code; any other throwable gets -1.
        if (throwable instanceof RecException) {
            int code = ((RecException) throwable).code;
            return new SpeechEvalException(code, throwable);
        }
        return new SpeechEvalException(-1, throwable);
    }
}
