package com.ixtavan.lib.speech;

import android.content.Context;

import com.ixtavan.lib.logging.EvalLog;
import com.ixtavan.lib.config.EvalConfig;
import com.ixtavan.lib.speech.socket.EvalListener;

import java.util.Map;

/**
 * Public facade over one EvalSession; every call forwards to it.
 */
@SuppressWarnings("WeakerAccess")
public class SpeechEvaluator {

    private EvalSession session;

    SpeechEvaluator(Context context, String uri, EvalConfig opt) {
        session = new EvalSession(context, uri, opt);
    }

    /**
     * 开始录音
     *
     * @param content 评测文本
     * @param maxTime 最长录音时间，单位秒
     * @return code, 0 表示成功
     */
    public int start(String content, double maxTime, EvalListener listener) {
        // Starts with no lexicon type and no lexicon.
        return startWithOptions(content, null, null, maxTime, listener);
    }

    /**
     * 开始评测
     *
     * @param content 评测文本
     * @param maxTime 最长录音时间，单位秒
     * @param lexType 选择的词典的类型
     * @param lexicon 选择的词典
     * @return code, 0 表示成功
     */
    public int startWithOptions(String content, Integer lexType, Map<String, String> lexicon, double maxTime, EvalListener listener) {
        // Returns 1000 without touching the session while an evaluation runs. Other codes come
        // from startEval: 2001 without record permission, a validator code, or 2003 when recording
        // fails.
        if (session.isRunning()) {
            EvalLog.error("EVAL_IN_PROGRESS");
            return 1000;
        } else {
            return session.startEval(content, lexType, lexicon, maxTime, listener);
        }
    }

    /**
     * 判断当前的 SpeechEvaluator 是否正在评测
     *
     * @return 判断当前的 SpeechEvaluator 是否正在评测
     */
    public boolean isEvaluating() {
        return session.isRunning();
    }

    /**
     * 取消当前评估
     */
    public void cancel() {
        // Same as cancelEval.
        cancelEval();
    }

    /**
     * 停止录音，停止后传输语音给服务器并获取结果
     */
    public void stop() {
        EvalLog.info("SpeechEvaluator stopEvaluating: ");
        session.stop();
    }

    /**
     * 取消当前评估
     */
    public void cancelEval() {
        EvalLog.info("SpeechEvaluator cancel: ");
        session.cancel();
    }
}
