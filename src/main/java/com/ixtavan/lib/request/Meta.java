/*
 * Metadata block nested under the meta key of a MetaRequest, grouping options, audio format,
 * content, request id, lexicon settings and target user. RequestBuilder.build creates one per
 * request and calls each setter. The request id getter lets callers read back the id that was
 * generated.
 */
package com.ixtavan.lib.request;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class Meta {
    @SerializedName("options")
    private Options options;

    @SerializedName("audio_format")
    private AudioFormat audioFormat;

    @SerializedName("request_id")
    private String requestId;

    @SerializedName("content")
    private Content content;

    /**
     * Boxed types let lexicon type and target user stay null when the caller never supplied them,
     * and Gson by default leaves null fields out of the JSON.
     */
    @SerializedName("lexicon_type")
    private Integer lexiconType;

    @SerializedName("lexicon")
    private Map<String, String> lexicon;

    @SerializedName("target_user")
    private Integer targetUser;

    public void setOptions(Options options) {
        this.options = options;
    }

    public void setAudioFormat(AudioFormat audioFormat) {
        this.audioFormat = audioFormat;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getRequestId() {
        return this.requestId;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    public void setLexiconType(Integer lexiconType) {
        this.lexiconType = lexiconType;
    }

    public void setLexicon(Map<String, String> lexicon) {
        this.lexicon = lexicon;
    }

    public void setTargetUser(Integer targetUser) {
        this.targetUser = targetUser;
    }

    /**
     * Nests the toString output of options, audio format and content inside this one.
     */
    @Override
    public String toString() {
        return "Meta{" +
                "options=" + options +
                ", audioFormat=" + audioFormat +
                ", requestId='" + requestId + '\'' +
                ", content=" + content +
                ", lexiconType=" + lexiconType +
                ", lexicon=" + lexicon +
                ", targetUser=" + targetUser +
                '}';
    }
}
