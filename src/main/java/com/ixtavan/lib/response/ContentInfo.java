/*
 * Gson matches the capitalized PoetryInfo key exactly as written, so a key in any other case
 * leaves poetryInfo null.
 */
package com.ixtavan.lib.response;

import com.google.gson.annotations.SerializedName;

public class ContentInfo {
    @SerializedName("PoetryInfo")
    private PoetryInfo poetryInfo;

    public PoetryInfo getPoetryInfo() {
        return poetryInfo;
    }

    @Override
    public String toString() {
        return
                "ContentInfo{" +
                        "poetryInfo = '" + poetryInfo + '\'' +
                        "}";
    }
}
