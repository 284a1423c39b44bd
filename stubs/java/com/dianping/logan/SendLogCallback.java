/*
 * Stand-in for Logan's SendLogCallback (not on Maven Central).
 */
package com.dianping.logan;

public interface SendLogCallback {
    void onLogSendCompleted(int statusCode, byte[] data);
}
