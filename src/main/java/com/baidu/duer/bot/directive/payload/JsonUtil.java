/*
 * Wraps fastjson conversion so that callers never see an exception. Each method catches any
 * failure, prints its stack trace, and returns an empty string when serializing or null when
 * parsing. Input can be a string, a file, a Base64 string or a raw payload. The file and raw
 * variants first build a generic JSONObject and then map it onto the target class.
 */
package com.baidu.duer.bot.directive.payload;

import android.util.Base64;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONReader;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Json conversion helpers. Failures are printed and turned into an empty or null result.
 */
public class JsonUtil {

    /**
     * convert object to Json
     * @param object input object
     * @return Json string
     */
    public static String toJson(Object object) {
        try {
            return JSON.toJSONString(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after serialization threw, so callers get an empty string here rather than
        // null.
        return "";
    }


    /**
     * convert string to Object
     * @param jsonStr input JsonStr
     * @param cls target class
     * @param <T> target type
     * @return target object
     */
    public static <T> T toObject(String jsonStr, Class<T> cls) {
        try {
            // Any parse or mapping exception falls through to the null return below, so callers
            // must check for null.
            return JSON.parseObject(jsonStr, cls);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads one JSON object from the file through a streaming reader and then maps that object
     * onto cls.
     */
    public static <T> T toObject(File file, Class<T> cls) {
        FileReader fileReader = null;
        try {
            fileReader = new FileReader(file);
            // Wrapping the FileReader lets fastjson parse from the stream instead of loading the
            // whole file into a string first.
            JSONReader reader = new JSONReader(fileReader);
            JSONObject jo = reader.readObject(JSONObject.class);
            return JSON.toJavaObject(jo, cls);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Decodes the Base64 text, builds a String from the bytes with the platform default charset,
     * and parses it into cls. Invalid Base64 makes decode throw IllegalArgumentException, which
     * ends in null just like a parse error.
     */
    public static <T> T base64toObject(String encodedString, Class<T> cls) {

        try {
            return JSON.parseObject(new String(Base64.decode(encodedString, Base64.DEFAULT)),
                cls);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * json字符串 转 list
     * @param jsonStr json字符串
     * @param cls 目标类
     * @param <T> 目标类型
     * @return 目标对象列表
     */
    public static <T> List<T> toList(String jsonStr, Class<T> cls) {
        try {
            return JSON.parseArray(jsonStr, cls);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Runs the same parse as toList, but casts the result to ArrayList for callers that need the
     * concrete type.
     */
    public static <T> ArrayList<T> toArrayList(String jsonStr, Class<T> cls) {
        try {
            return (ArrayList<T>) JSONObject.parseArray(jsonStr, cls);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Converts in two steps: parse raw into a JSONObject, then map that object onto clz. The raw
     * text is logged before parsing.
     */
    public static <T> T rawToPayload(String raw, Class<T> clz) {
        try {
            Log.d("botsdk:", " raw is:" + raw + " clz:" + clz);
            JSONObject object = JSON.parseObject(raw);
            Log.d("botsdk", "object" + object);
            // A null parse result skips the mapping and reaches the null return below.
            if (object != null) {
                return JSON.toJavaObject(object, clz);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
