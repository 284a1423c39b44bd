package com.baidu.duer.botsdk.util.messageutil;

import android.os.Message;

/**
 * Carries a message on to the master.
 */
public interface IMessageDispatcher {

    void dispatchMessage(Message message);
}
