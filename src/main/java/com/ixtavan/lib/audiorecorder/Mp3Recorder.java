/*
 * Encodes captured PCM to MP3 with LameUtil and writes the result straight to the target file.
 * LAME is set up on the first frame, when the AudioRecorder's buffer size is known, because the
 * output buffer is sized from it. Closing the stream flushes and closes the encoder before closing
 * the file.
 */
package com.ixtavan.lib.audiorecorder;

import com.ixtavan.lib.logging.EvalLog;
import com.ixtavan.mp3recorder.util.LameUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

public class Mp3Recorder extends BaseRecorder {

    private static final int DEFAULT_LAME_MP3_QUALITY = 7;
    private static final int DEFAULT_LAME_IN_CHANNEL = 1;
    private static final int DEFAULT_LAME_MP3_BIT_RATE = 64;

    private byte[] mp3Buffer;
    private AudioConfig audioConfig = AudioConfig.DEFAULT;
    private AtomicBoolean isLameInit = new AtomicBoolean(false);

    @Override
    protected FileOutputStream openOutputStream(File audioFile) throws Exception {
        return new FileOutputStream(audioFile);
    }

    @Override
    protected void closeOutputStream(FileOutputStream fos) throws Exception {
        flushAndRelease();
    }

    @Override
    public String getFileType() {
        return ".mp3";
    }

    private void initLame() {
        // The output buffer is 1.25 times twice the capture buffer, plus 7200 bytes; a 4800
        // capture buffer gives 1.25 * 9600 + 7200 = 19200 bytes.
        double bufferSize = 1.25D * (double) (2 * audioRecorder.getBufferSize()) + 7200.0D;
        mp3Buffer = new byte[(int) bufferSize];
        LameUtil.init(audioConfig.getSampleRate(), DEFAULT_LAME_IN_CHANNEL, audioConfig.getSampleRate(), DEFAULT_LAME_MP3_BIT_RATE, DEFAULT_LAME_MP3_QUALITY);
        isLameInit.set(true);
    }

    @Override
    void onAudioRecorded(short[] pcmBuffer, int length, int realVolume) throws Exception {
        RecorderListener l = recorderListener;

        if (!isLameInit.get()) {
            initLame();
        }
        byte[] buffer = mp3Buffer;
        //将 PCM 采样数据转换为 MP3 编码数据
        int bytes = LameUtil.encode(pcmBuffer, pcmBuffer, length, buffer);
        // encode returns the number of MP3 bytes produced, and only a positive count is written
        // and reported for this frame.
        if (bytes > 0) {
            fos.write(buffer, 0, bytes); // 将MP3数据写入文件
            if (l != null) {
                l.onRecordProgress(buffer, bytes, realVolume);
            }
        }
        EvalLog.verbose("LameUtil.encode: " + bytes);
    }

    /**
     * 录音停止后通过调用lame的flush方法将buffer中的数据全部拿出
     */
    private void flushAndRelease() throws Exception {
        byte[] buffer = mp3Buffer;
        // With no prior frame, LAME was never set up, so the stream is closed and an exception is
        // thrown; BaseRecorder.stop logs it.
        if (buffer == null) {
            EvalLog.error("flushAndRelease: buffer == null");
            fos.close();
            throw new IllegalStateException("lame not init");
        }
        final RecorderListener l = recorderListener;
        final int flushResult = LameUtil.flush(buffer);

        if (flushResult > 0) {
            if (l != null) {
                // Unlike encoded frames, flushed bytes are reported with volume -1 and before they
                // are written.
                l.onRecordProgress(buffer, flushResult, -1);
            }
            fos.write(buffer, 0, flushResult);
        }
        // isLameInit is cleared so the next recording sets LAME up again, also when nothing was
        // flushed.
        LameUtil.close();
        isLameInit.set(false);
        fos.close();
    }



}
