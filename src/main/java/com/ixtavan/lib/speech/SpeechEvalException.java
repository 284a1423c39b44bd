/*
 * Checked exception holding a numeric error code and, optionally, the cause that triggered it.
 */
package com.ixtavan.lib.speech;

public class SpeechEvalException extends Exception {
    public int code;

    SpeechEvalException(int code, Throwable throwable) {
        super(throwable);
        this.code = code;
    }

    SpeechEvalException(int code) {
        this.code = code;
    }

}
