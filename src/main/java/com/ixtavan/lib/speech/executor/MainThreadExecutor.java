/*
 * Executor that posts each command to the main looper, so commands run later on the UI thread in
 * submission order.
 */
package com.ixtavan.lib.speech.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public class MainThreadExecutor implements Executor {
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void execute(Runnable command) {
        handler.post(command);
    }
}
