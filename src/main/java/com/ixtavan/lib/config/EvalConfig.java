/*
 * Holds the evaluation settings that ConfigValidator checks and that RequestBuilder copies into an
 * outgoing request. Instances come only from the nested builder: newBuilder returns an empty
 * builder, chained setters fill it, and build copies every field into a new EvalConfig, which
 * exposes only getters. Values the caller never sets keep Java defaults: false, 0 or 0.0, or null
 * for the boxed and reference fields.
 */
package com.ixtavan.lib.config;

import java.util.Map;

public class EvalConfig {
    private boolean detectReadingCompleted;
    private Double tolerableSilenceInSecond;
    private int questionType;
    private int lang;
    private int type;
    private boolean enableSaveAudio;
    private Map<String, String> extra;
    private double speechSpeed;
    private boolean detectLongPause;
    private String referenceText;
    /**
     * Boxed so that an unset target user stays null; the builder stores only positive values here.
     */
    private Integer targetUser;
    private double pauseThreshold;
    private boolean requireRealTimeResult;

    /**
     * Copies each builder field by assignment, so the extra map is shared with the builder rather
     * than duplicated, and two configs built from one builder share the same map.
     */
    private EvalConfig(EvalConfigBuilder builder) {
        this.detectReadingCompleted = builder.detectReadingCompleted;
        this.tolerableSilenceInSecond = builder.tolerableSilenceInSecond;
        this.questionType = builder.questionType;
        this.lang = builder.lang;
        this.type = builder.type;
        this.enableSaveAudio = builder.enableSaveAudio;
        this.extra = builder.extra;
        this.speechSpeed = builder.speechSpeed;
        this.detectLongPause = builder.detectLongPause;
        this.referenceText = builder.referenceText;
        this.targetUser = builder.targetUser;
        this.pauseThreshold = builder.pauseThreshold;
        this.requireRealTimeResult = builder.requireRealTimeResult;
    }

    public static EvalConfigBuilder newBuilder() {
        return new EvalConfigBuilder();
    }

    public boolean getDetectReadingCompleted() {
        return detectReadingCompleted;
    }

    public Double getTolerableSilenceInSecond() {
        return tolerableSilenceInSecond;
    }

    public int getQuestionType() {
        return questionType;
    }

    public int getLang() {
        return lang;
    }

    public int getType() {
        return type;
    }

    public boolean getEnableSaveAudio() {
        return enableSaveAudio;
    }

    public Map<String, String> getExtra() {
        return extra;
    }

    public double getSpeechSpeed() {
        return this.speechSpeed;
    }

    public boolean getDetectLongPause() {
        return this.detectLongPause;
    }

    public String getReferenceText() {
        return this.referenceText;
    }

    public Integer getTargetUser() {
        return targetUser;
    }

    public double getPauseThreshold() {
        return pauseThreshold;
    }

    public boolean getRequireRealTimeResult() {
        return requireRealTimeResult;
    }

    /**
     * Mutable, chainable collector of settings. Each setter returns this, and build can be called
     * more than once, each time taking the current values.
     */
    public final static class EvalConfigBuilder {
        private boolean detectReadingCompleted;
        private Double tolerableSilenceInSecond;
        private int questionType;
        private int lang;
        private int type;
        private boolean enableSaveAudio;
        private Map<String, String> extra;
        private double speechSpeed;
        private boolean detectLongPause;
        private String referenceText;
        private Integer targetUser;
        private double pauseThreshold;
        private boolean requireRealTimeResult;

        /**
         * Private, so a builder can only be obtained through EvalConfig.newBuilder.
         */
        private EvalConfigBuilder() {
        }

        public EvalConfigBuilder setDetectReadingCompleted(boolean val) {
            this.detectReadingCompleted = val;
            return this;
        }

        /**
         * Accepts null, which leaves the silence tolerance unset.
         */
        public EvalConfigBuilder setTolerableSilenceInSecond(Double val) {
            this.tolerableSilenceInSecond = val;
            return this;
        }

        public EvalConfigBuilder setQuestionType(int val) {
            this.questionType = val;
            return this;
        }

        public EvalConfigBuilder setLang(int val) {
            this.lang = val;
            return this;
        }

        public EvalConfigBuilder setType(int val) {
            this.type = val;
            return this;
        }

        public EvalConfigBuilder setEnableSaveAudio(boolean val) {
            this.enableSaveAudio = val;
            return this;
        }

        /**
         * Ignores zero, negative and NaN values and keeps the earlier speed. For example,
         * setSpeechSpeed(1.2) followed by setSpeechSpeed(-1) leaves 1.2, and a builder that never
         * got a positive value keeps 0.0.
         */
        public EvalConfigBuilder setSpeechSpeed(double val) {
            if (val > 0) this.speechSpeed = val;
            return this;
        }

        public EvalConfigBuilder setDetectLongPause(boolean val) {
            this.detectLongPause = val;
            return this;
        }

        public EvalConfigBuilder setReferenceText(String val) {
            this.referenceText = val;
            return this;
        }

        /**
         * Only a positive value is boxed and stored. setTargetUser(0) on a fresh builder leaves
         * targetUser null, and RequestBuilder then passes that null on into Meta.
         */
        public EvalConfigBuilder setTargetUser(int val) {
            if (val > 0) {
                this.targetUser = val;
            }
            return this;
        }

        public EvalConfigBuilder setRequireRealTimeResult(boolean val) {
            this.requireRealTimeResult = val;
            return this;
        }

        public EvalConfig build() {
            return new EvalConfig(this);
        }
    }
}
