/*
 * Text-and-mode part of a request, serialized by Gson with snake_case keys. RequestBuilder fills
 * lang, spoken text and question type from the config and the caller's text; auxiliary content and
 * notation tags have no setters and stay null.
 */
package com.ixtavan.lib.request;

import com.google.gson.annotations.SerializedName;

public class Content {
    @SerializedName("question_type")
    private int questionType;

    @SerializedName("auxiliary_content")
    private String auxiliaryContent;

    @SerializedName("spoken_text")
    private String spokenText;

    @SerializedName("notation_tags")
    private String notationTags;

    @SerializedName("lang")
    private int lang;

    public void setQuestionType(int questionType) {
        this.questionType = questionType;
    }

    public void setSpokenText(String spokenText) {
        this.spokenText = spokenText;
    }

    public void setLang(int lang) {
        this.lang = lang;
    }

    /**
     * Null fields print as the word null inside the quotes, so an unset spoken text appears as
     * spoken_text = 'null'.
     */
    @Override
    public String toString() {
        return
                "Content{" +
                        "question_type = '" + questionType + '\'' +
                        ",auxiliary_content = '" + auxiliaryContent + '\'' +
                        ",spoken_text = '" + spokenText + '\'' +
                        ",notation_tags = '" + notationTags + '\'' +
                        ",lang = '" + lang + '\'' +
                        "}";
    }
}
