/*
 * Stand-in for the app's JNI binding to the native LAME MP3 encoder (libmp3lame), which is not
 * available on the JVM. It hands the encoding on to jump3r, a Java port of LAME from Maven Central.
 */
package com.ixtavan.mp3recorder.util;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.ByteArrayOutputStream;

import javax.sound.sampled.AudioFormat;

public class LameUtil {

    private static LameEncoder encoder;
    private static byte[] frame;

    public static void init(int inSampleRate, int inChannel, int outSampleRate, int outBitrate, int quality) {
        AudioFormat source = new AudioFormat(inSampleRate, 16, inChannel, true, false);
        encoder = new LameEncoder(source, outBitrate,
                inChannel == 1 ? LameEncoder.CHANNEL_MODE_MONO : LameEncoder.CHANNEL_MODE_JOINT_STEREO,
                quality, false);
        frame = new byte[encoder.getMP3BufferSize()];
    }

    /**
     * Encodes samples PCM samples (the right channel is used only in stereo) into mp3buf and
     * returns the number of MP3 bytes written.
     */
    public static int encode(short[] bufferLeft, short[] bufferRight, int samples, byte[] mp3buf) {
        int channels = encoder.getSourceFormat().getChannels();
        byte[] pcm = new byte[samples * 2 * channels];
        for (int i = 0, j = 0; i < samples; i++) {
            for (int c = 0; c < channels; c++) {
                short s = c == 0 ? bufferLeft[i] : bufferRight[i];
                pcm[j++] = (byte) s;
                pcm[j++] = (byte) (s >> 8);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int chunk = encoder.getPCMBufferSize();
        for (int offset = 0; offset < pcm.length; offset += chunk) {
            int n = encoder.encodeBuffer(pcm, offset, Math.min(chunk, pcm.length - offset), frame);
            out.write(frame, 0, n);
        }
        return copy(out.toByteArray(), mp3buf);
    }

    /**
     * Writes the last MP3 frames into mp3buf and returns their size.
     */
    public static int flush(byte[] mp3buf) {
        return copy(java.util.Arrays.copyOf(frame, encoder.encodeFinish(frame)), mp3buf);
    }

    public static void close() {
        encoder.close();
        encoder = null;
    }

    private static int copy(byte[] data, byte[] mp3buf) {
        int n = Math.min(data.length, mp3buf.length);
        System.arraycopy(data, 0, mp3buf, 0, n);
        return n;
    }
}
