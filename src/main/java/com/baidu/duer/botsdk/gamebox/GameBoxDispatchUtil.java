package com.baidu.duer.botsdk.gamebox;

import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.baidu.duer.botsdk.Log;
import com.baidu.duer.botsdk.util.MessageConvertUtil;
import com.baidu.duer.botsdk.util.messageutil.MessageDispatchUtil;

import java.util.Map;

/**
 * GameBox数据分发工具类
 */
public class GameBoxDispatchUtil {

    public static final String KEY_BOT_MESSAGE = "cloud_bot_message";

    /**
     * 将GameBox数据分发给master
     * @param data 含有KEY_BOT_MESSAGE的数据
     */
    public static void uploadMessage(Map<String, String> data) {
        String data_json = data.get(KEY_BOT_MESSAGE);
        Log.i("KEY_BOT_MESSAGE:" + data_json);
        // A missing or empty entry dispatches nothing.
        if (!TextUtils.isEmpty(data_json)) {
            Map dataMap = JSONObject.parseObject(data_json);

            Message message = MessageConvertUtil.unpackMapToMessage(dataMap);
            MessageDispatchUtil.dispatchMessageToMaster(message);
        }
    }

    public static void setGameBoxDataDispatcher(IGameBoxDataDispatcher dispatcher) {
        Log.i("set bot message dispatcher");
        // The dispatcher is stored before draining, so later messages go straight to it. A null
        // dispatcher clears it and leaves pending messages queued.
        // Under the lock that dispatchGameBoxData holds, so no message is queued after the drain.
        synchronized (MessageDispatchUtil.class) {
            MessageDispatchUtil.sGameBoxDataDispatcher = dispatcher;
            if (null == dispatcher) {
                return;
            }

            // 如果有pending数据，则先分发出去
            while (!MessageDispatchUtil.pendingMessages.isEmpty()) {
                Map message = MessageDispatchUtil.pendingMessages.poll();
                dispatcher.dispatchMessage(message);
            }
        }
    }
}
