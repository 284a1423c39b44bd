/*
 * Evaluation result carried in a response's data field. It holds the recording's link, size and
 * duration, the integrity, overall and fluency scores, base info, word-level items, poetry details
 * under ContentInfo, a last-response flag and a status. Gson fills it from JSON, and setters exist
 * only for content info, base info and word infos.
 */
package com.ixtavan.lib.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 演讲测评结果
 */
public class EvaluatorResult {
    /**
     * 录音文件下载链接
     */
    @SerializedName("url")
    private String url;

    /**
     * 录音文件大小。
     */
    @SerializedName("byte_size")
    private long byteSize;

    /**
     * 录音文件时长。
     */
    @SerializedName("duration")
    private long duration;

    /**
     * 语音完整度，表示是否语音的完整度
     */
    @SerializedName("integrity")
    private int integrity;

    /**
     * The JSON key here is the capitalized ContentInfo, which Gson matches exactly.
     */
    @SerializedName("ContentInfo")
    private ContentInfo contentInfo;

    /**
     * 整体得分
     */
    @SerializedName("overall")
    private int overall;

    /**
     * 流利度得分
     */
    @SerializedName("fluency")
    private int fluency;

    /**
     * 基本信息
     */
    @SerializedName("base_info")
    private BaseInfo baseInfo;

    /**
     * 词信息
     */
    @SerializedName("word_infos")
    private List<WordInfosItem> wordInfos;

    /**
     * 是否是最后一个response
     */
    @SerializedName("is_last_response")
    private boolean lastResponse;

    /**
     * Status is read into the object but has no getter and appears only in toString.
     */
    @SerializedName("status")
    private int status;

    public int getIntegrity() {
        return integrity;
    }

    public void setContentInfo(ContentInfo contentInfo) {
        this.contentInfo = contentInfo;
    }

    public ContentInfo getContentInfo() {
        return contentInfo;
    }

    public int getOverall() {
        return overall;
    }

    public int getFluency() {
        return fluency;
    }

    public void setBaseInfo(BaseInfo baseInfo) {
        this.baseInfo = baseInfo;
    }

    public BaseInfo getBaseInfo() {
        return baseInfo;
    }

    public void setWordInfos(List<WordInfosItem> wordInfos) {
        this.wordInfos = wordInfos;
    }

    /**
     * Null when the reply has no word_infos key, so check it before iterating.
     */
    public List<WordInfosItem> getWordInfos() {
        return wordInfos;
    }

    /**
     * Reflects the is_last_response key, and is false when that key is absent, because a boolean
     * field defaults to false.
     */
    public boolean getLastResponse() {
        return lastResponse;
    }

    @Override
    public String toString() {
        return "EvaluatorResult{" +
                "url='" + url + '\'' +
                ", byteSize=" + byteSize +
                ", duration=" + duration +
                ", integrity=" + integrity +
                ", contentInfo=" + contentInfo +
                ", overall=" + overall +
                ", fluency=" + fluency +
                ", baseInfo=" + baseInfo +
                ", wordInfos=" + wordInfos +
                ", isLastResponse=" + lastResponse +
                ", status=" + status +
                '}';
    }
}
