/*
 * Envelope of each evaluation reply as Gson reads it: a numeric code, a message and the result
 * data. Fields missing from the JSON stay 0 or null, so getData returns null when there is no data
 * key.
 */
package com.ixtavan.lib.response;

import com.google.gson.annotations.SerializedName;

public class EvaluatorResponse {
    @SerializedName("code")
    private int code;

    @SerializedName("data")
    private EvaluatorResult data;

    @SerializedName("message")
    private String message;

    public int getCode() {
        return code;
    }

    public EvaluatorResult getData() {
        return data;
    }

    @Override
    public String toString() {
        return
                "EvaluatorResponse{" +
                        "code = '" + code + '\'' +
                        ",data = '" + data + '\'' +
                        ",message = '" + message + '\'' +
                        "}";
    }
}
