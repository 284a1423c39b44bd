/*
 * Records raw 16-bit PCM into a temp.pcm file beside the target file, then on close converts it
 * into the target WAV file with Pcm2Wav using AudioConfig.DEFAULT.
 */
package com.ixtavan.lib.audiorecorder;

import java.io.File;
import java.io.FileOutputStream;

/**
 * pcm --> wav
 */
public class WavRecorder extends BaseRecorder {

    private File pcmFile;
    private File audioFile;

    @Override
    void onAudioRecorded(short[] pcmBuffer, int size, int realVolume) throws Exception {
        // Every sample of pcmBuffer is converted, low byte first, but only the first size samples
        // (size * 2 bytes) are written and reported.
        byte[] buffer = Utils.shortArrayToByteArray(pcmBuffer);
        final RecorderListener l = recorderListener;
        fos.write(buffer, 0, size * 2);
        if (l != null) {
            l.onRecordProgress(buffer, size * 2, realVolume);
        }
    }

    @Override
    protected FileOutputStream openOutputStream(File audioFile) throws Exception {
        this.audioFile = audioFile;
        pcmFile = new File(audioFile.getParent(), "temp.pcm");
        return new FileOutputStream(pcmFile);
    }

    @Override
    protected void closeOutputStream(FileOutputStream fos) throws Exception {
        fos.close();
        Pcm2Wav.convertAudioFiles(pcmFile, audioFile, AudioConfig.DEFAULT);
    }

    @Override
    public String getFileType() {
        return ".wav";
    }
}
