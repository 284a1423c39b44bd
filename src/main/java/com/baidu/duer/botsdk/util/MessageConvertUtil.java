/*
 * Converts between Android Message objects and string maps so that messages can travel as JSON.
 * packMessageToMap serializes a message's Bundle to JSON and keys it by the message's what code.
 * unpackMapToMessage reverses this, putting the parsed object into a new Bundle under one fixed
 * key.
 */
package com.baidu.duer.botsdk.util;

import android.os.Bundle;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.baidu.duer.bot.directive.payload.JsonUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * handle message convert util
 */
public class MessageConvertUtil {

    /**
     * Copies each Bundle entry into a HashMap; the values stay as the Bundle's own objects.
     */
    public static Map<String,Object> bundleToMap(Bundle bundle) {
        Map<String,Object> map = new HashMap<>();
        Set<String> keys = bundle.keySet();

        for (String key : keys) {
            map.put(key,bundle.get(key));
        }
        return map;
    }

    public static Map<String,String> packMessageToMap(Message message) {
        Map data = MessageConvertUtil.bundleToMap(message.getData());
        Map<String,String> map = new HashMap<>();
        // Example: what 3 with extras {a=1} gives the single entry "3" -> {"a":1}.
        map.put(message.what+"" , JsonUtil.toJson(data));
        return map;
    }

    public static Message unpackMapToMessage(Map<String,String> map) {
        // Null or empty input yields no message at all rather than an empty one.
        if (map == null || map.isEmpty()) {
            return null;
        }

        Message message = new Message();
        Set<String> messageSet = map.keySet();

        // Each key overwrites what and data on the same message, so with several keys the last key
        // iterated wins. A non-numeric key makes Integer.valueOf throw NumberFormatException.
        for (String key : messageSet) {
            JSONObject jsonObject = JSONObject.parseObject(map.get(key));
            Bundle data = new Bundle();
            // The whole parsed object is stored under message_map rather than spread into separate
            // Bundle entries, so the receiver must read it back with that key.
            data.putSerializable("message_map", jsonObject);
            message.what = Integer.valueOf(key);
            message.setData(data);
        }
        return message;
    }
}
