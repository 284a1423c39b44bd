/*
 * Evaluation switches sent inside Meta under the options key, with values copied by RequestBuilder
 * from EvalConfig.
 */
package com.ixtavan.lib.request;

import com.google.gson.annotations.SerializedName;

/**
 * Boolean fields default to false and the Double stays null until it is set. detect_long_pause has
 * no setter here, so objects built by RequestBuilder send it as false.
 */
public class Options {
    /**
     * 检测读完逻辑
     */
    @SerializedName("detect_reading_completed")
    private boolean detectReadingCompleted;

    /**
     * 异常停顿逻辑，检测说话时停顿时长，单位为秒
     */
    @SerializedName("tolerable_silence_in_second")
    private Double tolerableSilenceInSecond;

    /**
     * 是否需要实时弹分
     */
    @SerializedName("require_real_time_result")
    private boolean requireRealTimeResult;

    /**
     * 检测长停顿
     */
    @SerializedName("detect_long_pause")
    private boolean detectLongPause;

    public void setDetectReadingCompleted(boolean detectReadingCompleted) {
        this.detectReadingCompleted = detectReadingCompleted;
    }

    public void setRequireRealTimeResult(boolean requireRealTimeResult) {
        this.requireRealTimeResult = requireRealTimeResult;
    }

    /**
     * A null value stays null, and Gson by default omits null fields, so in that case no
     * tolerable_silence_in_second key is written.
     */
    public void setTolerableSilenceInSecond(Double tolerableSilenceInSecond) {
        this.tolerableSilenceInSecond = tolerableSilenceInSecond;
    }

    @Override
    public String toString() {
        return "Options{" +
                "detectReadingCompleted=" + detectReadingCompleted +
                ", tolerableSilenceInSecond=" + tolerableSilenceInSecond +
                ", requireRealTimeResult=" + requireRealTimeResult +
                ", detectLongPause=" + detectLongPause +
                '}';
    }
}
