/*
 * Writes a 44-byte WAV header, computed from the PCM file's size and the AudioConfig. It then
 * copies the PCM bytes after the header unchanged.
 */
package com.ixtavan.lib.audiorecorder;

import android.media.AudioFormat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Wraps raw little-endian PCM in a RIFF/WAVE file.
 */
public class Pcm2Wav {

    /**
     * An existing wavFile is overwritten. An IOException from either stream reaches the caller
     * after both streams are closed.
     */
    public static void convertAudioFiles(File pcmFile, File wavFile, AudioConfig config) throws IOException {
        // AudioConfig.channel is an AudioFormat channel mask; the header wants a channel count.
        int channels = config.getChannel() == AudioFormat.CHANNEL_IN_STEREO ? 2 : 1;
        int bytesPerSample = config.getFormat().getBytesPerSample();
        // Read once, before the copy. The header's sizes describe the file as it is at this
        // moment.
        int dataLength = (int) pcmFile.length();
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after its own 8 bytes. Example: 16000 Hz mono 16-bit PCM
        // gives a byte rate of 32000 and a block align of 2. One second of it (32000 bytes) gives
        // a RIFF size of 32036.
        header.put("RIFF".getBytes()).putInt(36 + dataLength).put("WAVE".getBytes())
                .put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) channels)
                .putInt(config.getSampleRate()).putInt(config.getSampleRate() * channels * bytesPerSample)
                .putShort((short) (channels * bytesPerSample)).putShort((short) (8 * bytesPerSample))
                .put("data".getBytes()).putInt(dataLength);
        try (InputStream in = new FileInputStream(pcmFile); OutputStream out = new FileOutputStream(wavFile)) {
            out.write(header.array());
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        }
    }
}
