/*
 * Holds a read-only sample rate, channel value and PCMFormat; DEFAULT (16000, 16, PCM_16BIT) is
 * the config Mp3Recorder uses to set up LameUtil and WavRecorder passes to Pcm2Wav.
 */
package com.ixtavan.lib.audiorecorder;

public class AudioConfig {
    public static AudioConfig DEFAULT = new AudioConfig(16000, 16, PCMFormat.PCM_16BIT);

    private int sampleRate;
    private int channel;
    private PCMFormat format;


    public AudioConfig(int sampleRate, int channel, PCMFormat format) {
        this.sampleRate = sampleRate;
        this.channel = channel;
        this.format = format;
    }


    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannel() {
        return channel;
    }

    public PCMFormat getFormat() {
        return format;
    }
}
