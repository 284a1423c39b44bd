/*
 * Routes Android Messages to dispatchers that may be registered later, queueing whatever arrives
 * while no dispatcher is set. Game-box data is converted to a Map and handed to
 * sGameBoxDataDispatcher, while master-bound Messages go to the IMessageDispatcher given to
 * setDispatcher. All three methods synchronize on the class, so registration and dispatch never
 * interleave.
 */
package com.baidu.duer.botsdk.util.messageutil;

import android.os.Message;

import com.baidu.duer.botsdk.Log;
import com.baidu.duer.botsdk.gamebox.IGameBoxDataDispatcher;
import com.baidu.duer.botsdk.util.MessageConvertUtil;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MessageDispatchUtil {

    /**
     * Holds converted game-box maps that arrived while sGameBoxDataDispatcher was null; this class
     * only adds to it.
     */
    public static final Queue<Map> pendingMessages = new ConcurrentLinkedQueue<>();

    public static IGameBoxDataDispatcher sGameBoxDataDispatcher = null;

    public static synchronized void dispatchGameBoxData(Message msg) {
        Map map = MessageConvertUtil.packMessageToMap(msg);
        Log.i("dispatch message:" + map + " dispatcher:" + sGameBoxDataDispatcher);
        IGameBoxDataDispatcher dispatcher = sGameBoxDataDispatcher;
        if (dispatcher != null) {
            dispatcher.dispatchMessage(map);
        } else {
            pendingMessages.offer(map);
        }
    }

    /**
     * Master messages received before setDispatcher supplies a non-null dispatcher, kept in
     * arrival order.
     */
    private static final Queue<Message> pendingMasterMessages = new ConcurrentLinkedQueue<>();
    private static IMessageDispatcher messageDispatcher;

    public static synchronized void setDispatcher(IMessageDispatcher messageDispatcher) {
        MessageDispatchUtil.messageDispatcher = messageDispatcher;
        if (null != messageDispatcher) {
            // Because the class lock is held, new messages wait until the backlog is delivered
            // first-in first-out, which preserves order.
            while (!pendingMasterMessages.isEmpty()) {
                messageDispatcher.dispatchMessage(
                        pendingMasterMessages.poll());
            }
        }
    }

    public static synchronized void dispatchMessageToMaster(Message message) {
        Log.i("dispatch message and meg what:" + message.what + " data:" + message.getData());
        IMessageDispatcher dispatcher = messageDispatcher;
        if (null != dispatcher) {
            dispatcher.dispatchMessage(message);
        } else {
            pendingMasterMessages.offer(message);
        }
    }
}
