package com.ixtavan.lib.audiorecorder;

/**
 * Sample formats of the raw audio, with their size in bytes.
 */
public enum PCMFormat {
    PCM_8BIT(1),
    PCM_16BIT(2);

    private final int bytesPerSample;

    PCMFormat(int bytesPerSample) {
        this.bytesPerSample = bytesPerSample;
    }

    public int getBytesPerSample() {
        return bytesPerSample;
    }
}
