/*
 * Runs one speech evaluation at a time. It opens a WebSocket, sends a JSON request built from the
 * text, lexicon and config, then records audio and streams each chunk over the socket. A
 * main-thread Handler enforces a recording cap and, after stop, a wait for the final result. The
 * session is both the RecorderListener and the SocketCallback, and it forwards both kinds of event
 * to the caller's listener, wrapped to deliver on the main thread. clearState is the shared
 * teardown.
 */
package com.ixtavan.lib.speech;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.ixtavan.lib.audiorecorder.Mp3Recorder;
import com.ixtavan.lib.audiorecorder.RecException;
import com.ixtavan.lib.audiorecorder.Recorder;
import com.ixtavan.lib.audiorecorder.RecorderListener;
import com.ixtavan.lib.audiorecorder.WavRecorder;
import com.ixtavan.lib.logging.EvalLog;
import com.ixtavan.lib.speech.executor.MainThreadExecutor;
import com.ixtavan.lib.speech.message.AudioRequest;
import com.ixtavan.lib.speech.message.SpeechWebSocketClient;
import com.ixtavan.lib.speech.message.TextRequest;
import com.ixtavan.lib.config.ConfigValidator;
import com.ixtavan.lib.config.EvalConfig;
import com.ixtavan.lib.request.MetaRequest;
import com.ixtavan.lib.request.RequestBuilder;
import com.ixtavan.lib.response.EvaluatorResult;
import com.ixtavan.lib.speech.socket.EvalListener;
import com.ixtavan.lib.speech.socket.ExecutorEvalListener;
import com.ixtavan.lib.speech.socket.SocketCallback;
import com.ixtavan.lib.speech.socket.SocketListener;
import com.google.gson.Gson;

import java.io.File;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class EvalSession implements SocketCallback, RecorderListener {

    private Context context;
    private String url;
    private SpeechWebSocketClient socket;

    private EvalConfig options;
    private Recorder recorder;
    /**
     * Last volume passed to onVolumeChanged. It starts at 0, so a first reading of 0, or any
     * reading equal to the previous one, is not reported.
     */
    private int lastVolume;
    private EvalListener listener;

    private final Gson gson = new Gson();
    private AtomicBoolean running = new AtomicBoolean(false);

    /**
     * Bound to the main looper, so the stop and timeout runnables run on the main thread;
     * clearState and scheduleTimeout remove everything posted here.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private ConfigValidator validator = new ConfigValidator();

    EvalSession(Context context, String url, EvalConfig opt) {
        this.context = context;
        this.url = url;
        this.options = opt;
    }

    private void connect() {
       EvalLog.info("startConnect");
        if (socket != null) {
            socket.close();
        }
        socket = new SpeechWebSocketClient(url, new SocketListener(this));
        // The configured speech-speed value is used as the connect timeout, and setConnectTimeout
        // is called only when it is above zero.
        double timeout = options.getSpeechSpeed();
        if (timeout > 0) {
            socket.setConnectTimeout(timeout);
        }
        socket.connect();
    }

    private boolean hasRecordPermission() {
        int check = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO);
        return check == PackageManager.PERMISSION_GRANTED;
    }

    // recording is capped at 300 seconds
    private void scheduleStop(final double timeoutSeconds) {
        // Zero, negative or over-300 values fall back to 300, so maxTime 0 or 500 gives 300000 ms,
        // while 12.5 gives 12500 ms.
        final double limit = (timeoutSeconds <= 0 || timeoutSeconds > 300) ? 300 : timeoutSeconds;
        Runnable stopRunnable = new Runnable() {
            @Override
            public void run() {
               EvalLog.info("stopAfter " + limit);
                stop();
            }
        };
        handler.postDelayed(stopRunnable, (long) (limit * 1000));
    }

    // after recording stops, waits for the final result and reports an error if none arrives in time
    private void scheduleTimeout() {
        // Clearing the handler first drops the pending scheduleStop runnable, so the cap cannot
        // trigger stop a second time.
        handler.removeCallbacksAndMessages(null);
        double threshold = options.getPauseThreshold();
        // A pause threshold of 0 or less defaults to 3 seconds; 1.5 gives 1500 ms for both the
        // socket deadline and the error timer.
        threshold = threshold <= 0 ? 3.0 : threshold;
        final long timeoutMillis = (long) (threshold * 1000);
        if (socket != null) {
            long deadline = System.currentTimeMillis() + timeoutMillis;
            socket.setRetryDeadline(deadline);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If nothing has ended the session by then, code 3002 goes through onError, which
                // also cancels. A final result reaching onEnd first cancels, and clearState
                // removes this timer.
                onError(SpeechErrors.createWithCode(3002));
                EvalLog.info("postErrorAfter " + timeoutMillis);
            }
        }, timeoutMillis);

    }

    /**
     * start evaluating
     *
     * @param content content to evaluate
     * @param maxTime maximum recording time in seconds
     * @param lexType type of lexicon
     * @param lexicon lex to use
     * @param listener result callback
     */
    synchronized int startEval(String content, Integer lexType, Map<String, String> lexicon, double maxTime, EvalListener listener) {
        // Checks run before any side effect. A missing permission returns 2001 and a nonzero
        // validator code is returned as is, leaving the session idle.
        if (!hasRecordPermission()) {
            EvalLog.error("RECORD_PERMISSION_NOT_GRANTED");
            return 2001;
        }
        int validate = validator.validate(options);
        if (validate != 0) {
            EvalLog.error("startEvaluating: validate result = " + validate + " return ");
            return validate;
        }
        // The socket is opened and the request is handed to it before recording starts, so the
        // request precedes the first audio chunk.
        connect();
        String requestId = submit(content, lexType, lexicon);
        this.listener = new ExecutorEvalListener(listener, new MainThreadExecutor());
        running.set(true);
        scheduleStop(maxTime);
        // If creating or starting the recorder throws, clearState closes the socket and cancels
        // the scheduled stop, and 2003 is returned; 0 means recording began.
        try {
            startRecording(requestId);
            return 0;
        } catch (Throwable ex) {
            EvalLog.logStackTrace(ex);
            clearState();
            return 2003;
        }
    }

    private void startRecording(String requestId) throws RecException {
       EvalLog.info("onBeginOfEval: requestId=" + requestId);
        final EvalListener listener = this.listener;
        final int type = options.getType();
        final boolean autoEnd = options.getDetectLongPause();

        if (type == EvalConstants.TYPE_MP3) {
            recorder = new Mp3Recorder();
        } else {
            recorder = new WavRecorder();
        }
        recorder.start(getAudioFile(recorder.getFileType()), autoEnd, this);
        if (listener != null) {
            listener.onBeginOfSpeech(requestId);
        }
    }

    @Override
    public void onResult(EvaluatorResult result, boolean lastResult) {
       EvalLog.info("onResultOfEval");
        // The listener is read into a local once because clearState can null the field from the
        // main-thread handler between check and call; the callbacks below repeat this pattern.
        EvalListener listener = this.listener;
        if (listener != null) {
            listener.onResult(result, result.getLastResponse());
        }
    }

    @Override
    public void onError(SpeechEvalException e) {
       EvalLog.info("onErrorOfEval");
        EvalLog.logStackTrace(e);
        EvalListener listener = this.listener;
        if (listener != null) {
            listener.onError(e);
        }
        // Any socket-side error ends the whole evaluation: the recorder is stopped with true and
        // the session is torn down.
        cancel();
    }

    @Override
    public void onEnd() {
       EvalLog.info("onEndOfEval");
        // A final result, or a close before any message, ends the session like an error but
        // without notifying the listener.
        cancel();
    }

    @Override
    public void onRecordError(Throwable throwable) {
       EvalLog.info("onRecordError: ");
        EvalLog.logStackTrace(throwable);
        EvalListener listener = this.listener;
        if (listener != null) {
            listener.onError(SpeechErrors.fromThrowable(throwable));
        }
        // Unlike onError, the recorder is not stopped here; only clearState runs.
        clearState();
    }

    @Override
    public void onRecordProgress(byte[] buffer, int read, int volume) {
        // Only the first read bytes are valid, so they are copied into an exact-size array before
        // sending and reporting.
        byte[] newBuffer = new byte[read];
        System.arraycopy(buffer, 0, newBuffer, 0, read);
        sendAudio(newBuffer);
        EvalListener listener = this.listener;
        // Volume -1 is never reported, and unchanged values are skipped.
        if (listener != null && lastVolume != volume && volume != -1) {
            listener.onVolumeChanged(volume, newBuffer);
            lastVolume = volume;
        }
    }

    @Override
    public void onRecordEnd(boolean manual) {
       EvalLog.info("onRecordEnd");
        // When manual is false, a JSON stop action tells the server the audio is over. The
        // listener hears about end of speech in either case.
        if (socket != null && !manual) {
            TextRequest req = new TextRequest("{\"action\": \"stop\"}");
            socket.send(req);
        }
        EvalListener listener = this.listener;
        if (listener != null) {
            listener.onEndOfSpeech();
        }
    }

    /**
     * return true if running
     */
    synchronized boolean isRunning() {
        return running.get();
    }

    /**
     * stop evaluating
     */

    synchronized void stop() {
       EvalLog.info("stop: ");
        // With a recorder, stop only ends capture and arms the result timeout, leaving the socket
        // open for the final result; without one, teardown happens at once.
        if (recorder != null) {
            recorder.stop(false);
            scheduleTimeout();
        } else {
            clearState();
        }
    }

    private void clearState() {
       EvalLog.info("clearState");
        // Removing all handler messages cancels both the recording cap and the result timeout.
        // Dropping the listener keeps later events from being forwarded, and resetting running
        // lets startEval be accepted again.
        handler.removeCallbacksAndMessages(null);
        if (socket != null) {
            socket.close();
        }
        listener = null;
        running.set(false);
    }

    /**
     * cancel everything now
     */
    synchronized void cancel() {
       EvalLog.info("cancelEval");
        if (recorder != null) {
            recorder.stop(true);
        }
        clearState();
    }


    private File getAudioFile(String extension) {
        // A non-empty getReferenceText value is used directly as the output path. Otherwise the
        // file goes in the external cache, or in the internal cache when that is null, and is
        // named speech_eval plus the recorder's extension.
        String filePath = options.getReferenceText();
        if (filePath != null && filePath.length() > 0) {
            return new File(filePath);
        }
        File targetFile;
        if (context.getExternalCacheDir() != null) {
            targetFile = new File(context.getExternalCacheDir(), "speech_eval" + extension);
        } else {
            targetFile = new File(context.getCacheDir(), "speech_eval" + extension);
        }
       EvalLog.info("file path = " + targetFile.getAbsolutePath());

        return targetFile;
    }

    private String submit(String content, Integer lexType, Map<String, String> lexicon) {
        MetaRequest metaRequest = buildRequest(content, lexType, lexicon);
        sendRequest(metaRequest);
        return metaRequest.getMeta().getRequestId();
    }

    private MetaRequest buildRequest(String content, Integer lexType, Map<String, String> lexicon) {
        return new RequestBuilder()
                .withAppId(url)
                .withText(content)
                .withLexiconType(lexType)
                .withLexicon(lexicon)
                .withConfig(options)
                .build();
    }

    private void sendRequest(MetaRequest metaRequest) {
        String requestJson = gson.toJson(metaRequest);
        if (socket != null) {
            socket.send(new TextRequest(requestJson));
        }
    }

    private void sendAudio(byte[] buffer) {
        SpeechWebSocketClient socket = this.socket;
        if (socket != null) {
            socket.send(new AudioRequest(buffer));
        }
    }
}
