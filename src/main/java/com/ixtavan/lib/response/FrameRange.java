/*
 * Begin and end values read from a frame_range object and exposed through getters. Both default to
 * 0, so an absent range reads as 0 to 0.
 */
package com.ixtavan.lib.response;

import com.google.gson.annotations.SerializedName;

public class FrameRange {
    @SerializedName("end")
    private int end;

    @SerializedName("begin")
    private int begin;

    public int getEnd() {
        return end;
    }

    public int getBegin() {
        return begin;
    }

    @Override
    public String toString() {
        return
                "FrameRange{" +
                        "end = '" + end + '\'' +
                        ",begin = '" + begin + '\'' +
                        "}";
    }
}
