/*
 * Scoring details that Gson fills for a unit of text: its content, pronunciation score, character
 * range and frame range. Only text, score and frame range have getters; the character range shows
 * up only in toString.
 */
package com.ixtavan.lib.response;

import com.google.gson.annotations.SerializedName;

public class BaseInfo {
    @SerializedName("char_range")
    private CharRange charRange;

    @SerializedName("text_content")
    private String textContent;

    /**
     * An int, so a score missing from the JSON reads as 0 rather than null.
     */
    @SerializedName("pronunciation_score")
    private int pronunciationScore;

    @SerializedName("frame_range")
    private FrameRange frameRange;

    public String getTextContent() {
        return textContent;
    }

    public int getPronunciationScore() {
        return pronunciationScore;
    }

    public FrameRange getFrameRange() {
        return frameRange;
    }

    @Override
    public String toString() {
        return
                "BaseInfo{" +
                        "char_range = '" + charRange + '\'' +
                        ",text_content = '" + textContent + '\'' +
                        ",pronunciation_score = '" + pronunciationScore + '\'' +
                        ",frame_range = '" + frameRange + '\'' +
                        "}";
    }
}
