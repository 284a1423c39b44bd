package com.ju.component.listener;

/**
 * Changes of the account's status.
 */
public interface ProgressListener {
    void onProgress(int status);
}
