package com.baidu.duer.botsdk;

/**
 * The assistant's dialog state (listening, speaking, idle) as it changes.
 */
public interface IDialogStateListener {

    void onDialogStateChanged(String state);
}
