/*
 * Begin and end values read by Gson from a char_range object. There are no getters, so they are
 * visible only through toString.
 */
package com.ixtavan.lib.response;

import com.google.gson.annotations.SerializedName;

public class CharRange {
    @SerializedName("end")
    private int end;

    @SerializedName("begin")
    private int begin;

    @Override
    public String toString() {
        return
                "CharRange{" +
                        "end = '" + end + '\'' +
                        ",begin = '" + begin + '\'' +
                        "}";
    }
}
