/*
 * Static entry point. init stores the application context and key that createEvaluator requires,
 * and setTestMode switches the WebSocket client and ServerConfig together.
 */
package com.ixtavan.lib.speech;

import android.content.Context;

import com.ixtavan.lib.logging.EvalLog;
import com.ixtavan.lib.logging.Logger;
import com.ixtavan.lib.speech.config.ServerConfig;
import com.ixtavan.lib.speech.message.SpeechWebSocketClient;
import com.ixtavan.lib.config.EvalConfig;

public class SpeechEvalConfig {

    private static Context appContext;
    private static String appKey;

    //初始化
    public static void init(Context context, String key) {
        appContext = context.getApplicationContext();
        appKey = key;
    }

    //创建SpeechEvaluator
    //new 对象之前，必须先 init
    public static SpeechEvaluator createEvaluator(EvalConfig config) {
        // Calling this before init throws IllegalStateException. The key is passed on as the
        // evaluator's second constructor argument, which becomes the session's url.
        if (appContext == null || appKey == null) {
            throw new IllegalStateException("must init first");
        }
        return new SpeechEvaluator(appContext, appKey, config);
    }

    //设置 logger
    public static void setLogger(Logger logger) {
        EvalLog.setLogger(logger);
    }

    //设置为测试模式
    //设为 false连接正式环境
    public static void setTestMode(boolean testMode) {
        SpeechWebSocketClient.useTestServer(testMode);
        ServerConfig.setTestServer(testMode);
    }
}
