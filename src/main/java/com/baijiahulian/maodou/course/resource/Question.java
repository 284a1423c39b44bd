/*
 * Holds one question as Gson reads it from the course JSON and carries it between Android
 * components. Gson fills the annotated fields by key, the nested Item and Group classes hold the
 * items, time stamps and option groups, and the getters hand out the same lists Gson filled. A
 * Parcel round trip writes the whole object graph with Java serialization, so every nested type
 * must stay Serializable or writeToParcel fails with NotSerializableException.
 */
package com.baijiahulian.maodou.course.resource;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One question of a session in course.json: its ids, its items and time stamps ({type, value},
 * the types of CourseItemType; values are resource uuids or milliseconds) and its option groups.
 * It goes through a Parcel as its serialized form.
 */
public class Question implements Parcelable, Serializable {

    /** A {type, value} pair of the package */
    public static class Item implements Serializable {
        /**
         * Both default to an empty string, so a pair whose key is absent from the JSON reads as
         * empty rather than null.
         */
        public String type = "";
        public String value = "";
    }

    /** An option group: its type (1 = answer), the right index, and its items */
    public static class Group implements Serializable {
        public int groupType;
        /**
         * Kept as text, so callers parse the index themselves; an absent key leaves it empty.
         */
        public String answer = "";
        public List<Item> params = new ArrayList<>();

        public String getAnswer() {
            return answer;
        }

        public List<Item> getParams() {
            return params;
        }
    }

    /**
     * Each key repeats its field name, which pins the JSON key so a renamed field still reads the
     * same data.
     */
    @SerializedName("qId")
    private int qId;
    @SerializedName("qTypeId")
    private int qTypeId;
    @SerializedName("questionId")
    private int questionId;
    @SerializedName("subjectId")
    private int subjectId;
    @SerializedName("levelId")
    private int levelId;
    /**
     * Every list starts empty, so a question whose JSON lacks the key still yields an empty list.
     */
    @SerializedName("questionItems")
    private List<Item> questionItems = new ArrayList<>();
    @SerializedName("timestamps")
    private List<Item> timestamps = new ArrayList<>();
    @SerializedName("groups")
    private List<Group> groups = new ArrayList<>();
    @SerializedName("answerGroups")
    private List<Group> answerGroups = new ArrayList<>();
    @SerializedName("params")
    private List<Item> params = new ArrayList<>();
    @SerializedName("productTimestamp")
    private String productTimestamp = "";

    public int getQId() {
        return qId;
    }

    /**
     * qId, qTypeId and productTimestamp are the only fields with setters; the list fields
     * otherwise change only when a caller edits a returned list in place.
     */
    public void setQId(int qId) {
        this.qId = qId;
    }

    public int getQTypeId() {
        return qTypeId;
    }

    public void setQTypeId(int qTypeId) {
        this.qTypeId = qTypeId;
    }

    public int getQuestionId() {
        return questionId;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public int getLevelId() {
        return levelId;
    }

    public List<Item> getQuestionItems() {
        return questionItems;
    }

    public List<Item> getTimestamps() {
        return timestamps;
    }

    public List<Group> getGroups() {
        return groups;
    }

    public List<Group> getAnswerGroups() {
        return answerGroups;
    }

    public List<Item> getParams() {
        return params;
    }

    public String getProductTimestamp() {
        return productTimestamp;
    }

    public void setProductTimestamp(String productTimestamp) {
        this.productTimestamp = productTimestamp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    public static final Creator<Question> CREATOR = new Creator<Question>() {
        @Override
        public Question createFromParcel(Parcel source) {
            return (Question) source.readSerializable();
        }

        @Override
        public Question[] newArray(int size) {
            return new Question[size];
        }
    };
}
