/*
 * Captures 16 kHz mono 16-bit PCM from the microphone on a background thread and passes each read
 * block to a listener, optionally noise-suppressed first. start() builds a new AudioRecord, starts
 * it and spawns the capture loop. stop() raises the exit flag, waits up to one second for the
 * loop, then stops and releases the AudioRecord. The suppressor is created lazily on the capture
 * thread and freed there when the loop ends.
 */
package com.ixtavan.lib.audiorecorder;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.ixtavan.lib.logging.EvalLog;

import vip.inode.demo.webrtc.NoiseSuppressorUtils;

public class AudioRecorder {

    private static final String TAG = "AudioRecorder";

    private static final int DEFAULT_AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    private static final int DEFAULT_SOURCE = MediaRecorder.AudioSource.MIC;
    private static final int DEFAULT_CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
    private static final int DEFAULT_SAMPLE_RATE = 16000;
    private static final float MIN_SIZE = 0.3f;

    private AudioRecord mAudioRecord = null;
    private int mBufferSize = 0;
    private Thread mCaptureThread;
    private boolean mIsCaptureStarted = false;
    /**
     * Volatile because stop() writes it on the caller's thread while the capture loop reads it on
     * its own.
     */
    private volatile boolean mIsLoopExit = false;
    private OnAudioFrameCapturedListener mAudioFrameCapturedListener;
    private boolean mSuppressNoise = false;
    private long nsxId;
    private NoiseSuppressorUtils nsUtils;

    public AudioRecorder(OnAudioFrameCapturedListener mAudioRecordImmediateListener) {
        this.mAudioFrameCapturedListener = mAudioRecordImmediateListener;
    }

    public void setSuppressNoise(boolean mSuppressNoise) {
        this.mSuppressNoise = mSuppressNoise;
    }

    public int getBufferSize() {
        return mBufferSize;
    }

    @SuppressLint("MissingPermission")
    private void initAudioRecorder() {
        mBufferSize = AudioRecord.getMinBufferSize(DEFAULT_SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, DEFAULT_AUDIO_FORMAT);
        // Floored at 4800; the capture loop allocates and requests this many shorts per read.
        mBufferSize = Math.max(4800,mBufferSize);
        EvalLog.verbose("initAudioRecorder: mBufferSize=" + mBufferSize);
        mAudioRecord = new AudioRecord(DEFAULT_SOURCE, DEFAULT_SAMPLE_RATE, DEFAULT_CHANNEL_CONFIG, DEFAULT_AUDIO_FORMAT,
                mBufferSize);
    }


    public boolean start() {
        if (mIsCaptureStarted) {
            EvalLog.error("Capture already started !");
            return false;
        }

        initAudioRecorder();
        EvalLog.info("getMinBufferSize = " + mBufferSize + " bytes !");

        // A failed AudioRecord is released at once and mIsCaptureStarted stays false, so a later
        // start() can try again with a new instance.
        if (mAudioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
            EvalLog.error("AudioRecord initialize fail !");
            mAudioRecord.release();
            return false;
        }

        mAudioRecord.startRecording();

        // Cleared before the thread starts, since a true value left by an earlier stop() would end
        // the new loop at once.
        mIsLoopExit = false;
        mCaptureThread = new Thread(new AudioCaptureRunnable());
        mCaptureThread.start();
        mIsCaptureStarted = true;

        EvalLog.info("Start audio capture success !");

        return true;
    }


    public void stop() {
        EvalLog.info("stop: mIsCaptureStarted=" + mIsCaptureStarted);
        if (!mIsCaptureStarted) {
            return;
        }

        mIsLoopExit = true;
        try {
            // The join is capped at 1000 ms, after which the AudioRecord is stopped and released
            // whether or not the loop has ended.
            mCaptureThread.interrupt();
            mCaptureThread.join(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        try {
            if (mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                mAudioRecord.stop();
            }
            mAudioRecord.release();//释放资源
        } catch (IllegalStateException e) {
            EvalLog.logStackTrace(e);
        }

        mIsCaptureStarted = false;

        EvalLog.info("Stop audio capture success !");
    }

    public interface OnAudioFrameCapturedListener {
        void onAudioFrameCaptured(short[] buffer, int size, int realVolume);
    }

    private class AudioCaptureRunnable implements Runnable {

        @Override
        public void run() {
            // One buffer serves every read, so with suppression off the listener gets the same
            // array each time and its contents are overwritten by the next read.
            short[] buffer = new short[mBufferSize];
            while (!mIsLoopExit) {
                // read may return a negative error code; calculateRealVolume then yields 0, and
                // the size is passed on unchanged for the listener to handle.
                int size = mAudioRecord.read(buffer, 0, mBufferSize);

                int realVolume = Utils.calculateRealVolume(buffer, size);

                short[] newBuffer = mSuppressNoise ? processAudio(buffer) : buffer;

                if (mAudioFrameCapturedListener != null) {
                    mAudioFrameCapturedListener.onAudioFrameCaptured(newBuffer, size, realVolume);
                }

                EvalLog.verbose("OK, Captured " + size + " bytes !");
            }
            releaseNoiseSuppressor();
        }

    }
    /**
     * Creates the suppressor handle, initialises it at DEFAULT_SAMPLE_RATE and sets policy 2; a
     * nonzero result from either step clears nsUtils and returns false, so processAudio tries
     * again on the next block.
     */
    private boolean initNoiseSuppressor() {
        nsUtils = new NoiseSuppressorUtils();
        nsxId = nsUtils.nsxCreate(); //初始化noise supression
        int initData = nsUtils.nsxInit(nsxId, DEFAULT_SAMPLE_RATE);
        int policyData = nsUtils.nsxSetPolicy(nsxId, 2);
        if (initData != 0 || policyData != 0) {
            EvalLog.error("initNoiseSuppressor: failed");
            nsUtils = null;
            return false;
        }
        return true;
    }

    private void releaseNoiseSuppressor() {
        if (nsUtils != null) {
            nsUtils.nsxFree(nsxId);
        }
    }


    /**
     * Splits the block into 160-sample chunks, each 10 ms at 16000 Hz, so 4800 samples make 30
     * chunks. Each chunk runs through the suppressor and its output is copied into a new array; if
     * init fails, the input is returned unchanged.
     */
    private short[] processAudio(short[] audioShortData) {
        if (nsUtils == null && !initNoiseSuppressor()) {
            EvalLog.error("NoiseSuppressor初始化失败");
            return audioShortData;
        }
        short[] out = new short[audioShortData.length];
        for (int i = 0; i < audioShortData.length / 160; i++) {
            short[] input = new short[160];
            short[] output = new short[160];
            System.arraycopy(audioShortData, i * 160, input, 0,
                    160);
            nsUtils.nsxProcess(nsxId, input, 1, output);
            System.arraycopy(output, 0, out,
                    i * 160, 160);
        }
        return out;
    }
}
