/*
 * Runs one recording at a time over an AudioRecorder. start() creates the recorder, opens the
 * subclass's output stream and starts capture, and each captured frame goes to the subclass's
 * onAudioRecorded unless paused. stop() ends capture, lets the subclass close its stream and
 * reports onRecordEnd. A negative read or a throwing onAudioRecorded goes through cancelOnError
 * instead, which reports onRecordError.
 */
package com.ixtavan.lib.audiorecorder;

import com.ixtavan.lib.logging.EvalLog;

import java.io.File;
import java.io.FileOutputStream;

public abstract class BaseRecorder implements Recorder {

    FileOutputStream fos;
    RecorderListener recorderListener;

    AudioRecorder audioRecorder;
    private boolean recordStarted = false;
    private boolean isPaused = false;

    @Override
    public synchronized void start(File audioFile, boolean suppressNoise, RecorderListener recordListener) throws RecException {
        if (recordStarted) {
            throw new RecException(2002);
        }
        initRecorder(suppressNoise);
        try {
            fos = openOutputStream(audioFile);
        } catch (Exception e) {
            EvalLog.logStackTrace(e);
            throw new RecException(2005);
        }

        // The stream is opened before capture starts so the first frame has somewhere to go; if
        // capture fails to start, the stream is closed and 2003 is thrown.
        boolean started = audioRecorder.start();
        if (!started) {
            try {
                fos.close();
            } catch (Exception e) {
                EvalLog.logStackTrace(e);
            }
            throw new RecException(2003);
        }
        // The listener is set only after capture starts, so frames arriving before this line see a
        // null listener; the subclasses check for null.
        recorderListener = recordListener;
        recordStarted = true;
    }

    @Override
    public void pause() {
        isPaused = true;
    }

    @Override
    public void resume() {
        isPaused = false;
    }

    @Override
    public boolean isPaused() {
        return isPaused;
    }

    private void initRecorder(boolean suppressNoise) {
        audioRecorder = new AudioRecorder(new AudioRecorder.OnAudioFrameCapturedListener() {
            @Override
            public void onAudioFrameCaptured(short[] pcmBuffer, int length, int realVolume) {
                // Frames that arrive while paused are dropped, not buffered.
                if (isPaused) {
                    return;
                }
                if (length < 0) {
                    Throwable t = new RecException(2004);
                    cancelOnError(t);
                    return;
                }
                try {
                    onAudioRecorded(pcmBuffer, length, realVolume);
                } catch (Exception e) {
                    Throwable t = new RecException(2004, e);
                    cancelOnError(t);
                }
            }
        });
        audioRecorder.setSuppressNoise(suppressNoise);
    }

    abstract void onAudioRecorded(short[] pcmBuffer, int length, int realVolume) throws Exception;

    protected abstract FileOutputStream openOutputStream(File audioFile)
            throws Exception;

    protected abstract void closeOutputStream(FileOutputStream fos)
            throws Exception;

    @Override
    public synchronized void stop(final boolean manual) {
        final RecorderListener listener = recorderListener;
        if (!recordStarted) {
            return;
        }
        // Capture is stopped first so no frame writes to fos while closeOutputStream runs; a
        // failure to close is only logged, and onRecordEnd still fires.
        audioRecorder.stop();
        try {
            closeOutputStream(fos);
        } catch (Exception e) {
            EvalLog.logStackTrace(e);
        }
        recordStarted = false;
        if (listener != null) {
            listener.onRecordEnd(manual);
        }
        recorderListener = null;
    }

    /**
     * Runs on the capture thread and closes fos directly rather than through closeOutputStream, so
     * the subclass's closing step does not run for a failed recording.
     */
    private synchronized void cancelOnError(Throwable t) {
        if (!recordStarted) {
            return;
        }
        audioRecorder.stop();
        try {
            if (fos != null) {
                fos.close();
            }
        } catch (Exception e) {
            EvalLog.logStackTrace(e);
        }
        recordStarted = false;
        if (recorderListener != null && t != null) {
            recorderListener.onRecordError(t);
        }
        recorderListener = null;
    }
}
