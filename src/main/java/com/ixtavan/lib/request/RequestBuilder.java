/*
 * Assembles a MetaRequest from an app id, an EvalConfig, the spoken text and optional lexicon
 * settings. The with methods store their values and return this for chaining. build then copies
 * config fields into newly created AudioFormat, Content, Options and Meta objects, sets fixed
 * platform and version strings, and takes a request id from IdGenerator.
 */
package com.ixtavan.lib.request;

import com.ixtavan.lib.speech.IdGenerator;
import com.ixtavan.lib.config.EvalConfig;

import java.util.Map;

public class RequestBuilder {
    private String appId;
    private EvalConfig config;
    private String text;
    private Integer lexiconType;
    private Map<String, String> lexicon;

    public RequestBuilder withAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public RequestBuilder withConfig(EvalConfig config) {
        this.config = config;
        return this;
    }

    public RequestBuilder withText(String text) {
        this.text = text;
        return this;
    }

    public RequestBuilder withLexiconType(Integer type) {
        this.lexiconType = type;
        return this;
    }

    public RequestBuilder withLexicon(Map<String, String> lexicon) {
        this.lexicon = lexicon;
        return this;
    }

    /**
     * Requires withConfig first: config is dereferenced without a null check, so a missing config
     * throws NullPointerException, while app id, text and lexicon may stay null. Each call creates
     * new objects and asks IdGenerator for a request id again, so one builder can produce several
     * requests.
     */
    public MetaRequest build() {
        MetaRequest request = new MetaRequest();
        request.setPlatform("Android");
        request.setVersion("0.3.1");
        request.setAppId(this.appId);
        request.setEnableSaveAudio(this.config.getEnableSaveAudio());
        request.setExtra(this.config.getExtra());

        Meta meta = new Meta();
        meta.setAudioFormat(buildAudioFormat(this.config));
        meta.setContent(buildContent(this.config, this.text));
        meta.setOptions(buildOptions(this.config));
        meta.setTargetUser(this.config.getTargetUser());
        meta.setLexiconType(this.lexiconType);
        meta.setLexicon(this.lexicon);
        meta.setRequestId(IdGenerator.newRequestId());

        request.setMeta(meta);
        return request;
    }

    private AudioFormat buildAudioFormat(EvalConfig config) {
        AudioFormat audioFormat = new AudioFormat();
        audioFormat.setType(config.getType());
        return audioFormat;
    }

    /**
     * Copies three of the config's option values: reading completion, silence tolerance and the
     * real-time result flag.
     */
    private Options buildOptions(EvalConfig config) {
        Options options = new Options();
        options.setDetectReadingCompleted(config.getDetectReadingCompleted());
        options.setTolerableSilenceInSecond(config.getTolerableSilenceInSecond());
        options.setRequireRealTimeResult(config.getRequireRealTimeResult());
        return options;
    }

    private Content buildContent(EvalConfig config, String text) {
        Content content = new Content();

        content.setLang(config.getLang());
        content.setSpokenText(text);
        content.setQuestionType(config.getQuestionType());
        return content;
    }
}
