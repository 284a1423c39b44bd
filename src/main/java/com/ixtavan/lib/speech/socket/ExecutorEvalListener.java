/*
 * Wraps an EvalListener so that each callback is handed to an Executor instead of being called
 * directly. EvalSession pairs it with MainThreadExecutor, so events raised on socket or recorder
 * threads reach the user's listener on the main thread. Arguments are captured in final locals and
 * passed through unchanged. Because delivery is deferred, a callback already posted still runs
 * after the session drops its reference to this wrapper.
 */
package com.ixtavan.lib.speech.socket;

import com.ixtavan.lib.speech.SpeechEvalException;
import com.ixtavan.lib.response.EvaluatorResult;

import java.util.concurrent.Executor;

public class ExecutorEvalListener implements EvalListener {

    private EvalListener delegate;
    private Executor executor;

    /**
     * All five callbacks go through this one executor, so with MainThreadExecutor the delegate
     * sees them in the order they were raised.
     */
    public ExecutorEvalListener(EvalListener delegate, Executor executor) {
        this.delegate = delegate;
        this.executor = executor;
    }

    @Override
    public void onBeginOfSpeech(final String requestId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                delegate.onBeginOfSpeech(requestId);
            }
        });
    }

    @Override
    public void onVolumeChanged(final int volume, final byte[] data) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                delegate.onVolumeChanged(volume, data);
            }
        });
    }

    @Override
    public void onEndOfSpeech() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                delegate.onEndOfSpeech();
            }
        });
    }

    @Override
    public void onResult(final EvaluatorResult result, final boolean complete) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                delegate.onResult(result, complete);
            }
        });
    }

    @Override
    public void onError(final SpeechEvalException speechError) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                delegate.onError(speechError);
            }
        });
    }
}
