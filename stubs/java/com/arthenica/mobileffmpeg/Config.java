/*
 * Stand-in for mobile-ffmpeg's Config (see FFmpeg.java): the environment each ffmpeg run gets, and the
 * one global log callback that each line of ffmpeg's log goes to.
 */
package com.arthenica.mobileffmpeg;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Config {

    static final Map<String, String> environment = new ConcurrentHashMap<>();
    private static volatile LogCallback logCallback;

    public static void setEnvironmentVariable(String name, String value) {
        environment.put(name, value);
    }

    public static void enableLogCallback(LogCallback callback) {
        logCallback = callback;
    }

    static void log(String text) {
        LogCallback callback = logCallback;
        if (callback != null) {
            callback.apply(new LogMessage(text));
        }
    }
}
