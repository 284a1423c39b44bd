/*
 * A checked exception with an optional message and cause, thrown when signature verification
 * fails.
 */
package com.ju.lib.sign;

public class VerifyException extends Exception {
    public VerifyException() {
        super();
    }

    public VerifyException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public VerifyException(String detailMessage) {
        super(detailMessage);
    }
}
