/*
 * Audio description that Gson serializes under the snake_case keys shown. Sampling rate 16000, 2
 * bytes per sample and 1 channel are fixed defaults with no setters; only type changes, set by
 * RequestBuilder from the config's type.
 */
package com.ixtavan.lib.request;

import com.google.gson.annotations.SerializedName;

public class AudioFormat {
    @SerializedName("sampling_rate")
    private int samplingRate = 16000;

    @SerializedName("byte_per_sample")
    private int bytePerSample = 2;

    @SerializedName("channel")
    private int channel = 1;

    @SerializedName("type")
    private int type = 5;

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return
                "AudioFormat{" +
                        "sampling_rate = '" + samplingRate + '\'' +
                        ",byte_per_sample = '" + bytePerSample + '\'' +
                        ",channel = '" + channel + '\'' +
                        ",type = '" + type + '\'' +
                        "}";
    }
}
