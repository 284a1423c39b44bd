package com.ixtavan.lib.audiorecorder;

import java.io.File;

/**
 * Records the microphone into a file; BaseRecorder holds the common part, WavRecorder and
 * Mp3Recorder the formats.
 */
public interface Recorder {

    void start(File audioFile, boolean suppressNoise, RecorderListener recordListener) throws RecException;

    /**
     * manual (true when the evaluation is cancelled) is handed on to RecorderListener.onRecordEnd.
     */
    void stop(boolean manual);

    void pause();

    void resume();

    boolean isPaused();

    /**
     * The file extension, with its dot.
     */
    String getFileType();
}
