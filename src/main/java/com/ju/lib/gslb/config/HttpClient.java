/*
 * Gates request execution behind a process-wide pause counter shared by every client instance.
 * applyPause raises the counter, and resumeAll lowers it by one; once it reaches zero, resumeAll
 * runs and clears all registered Resumable callbacks. execute blocks while the counter is above
 * zero. A client constructed during a pause registers a callback that flushes its pending map, and
 * the first such client may schedule a main-thread timer that forces a full resume.
 * maxResumeDuration doubles as state: 0 or more is a delay still to schedule, -2 means a timer is
 * scheduled, and -1 means the last resume came from that timer.
 */
package com.ju.lib.gslb.config;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.util.Log;

import com.ju.lib.net.http.stack.PauseConfig;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HttpClient {
    // pause now
    private static int pauseCount = 0;
    /**
     * Read as seconds; PauseWhenStartup pauses only while device uptime is below it, 60 by
     * default.
     */
    private static int delay = SystemProperties.getInt("persist.jhk.debug.netdelay", 60);
    private static List<Resumable> resumables = new ArrayList<>();
    // 提供最大暂停时间
    private static long maxResumeDuration = 60 * 1000;
    private final GslbConfig engine;
    private Map<Request, Call> pending = new HashMap<>();

    public HttpClient(GslbConfig engine) {
        this.engine = engine;
        if (isPaused()) {
            synchronized (resumables) {
                resumables.add(new Resumable() {
                    @Override
                    public void resume() {
                        flushPending();
                    }
                });

                // Only the first client built while the value is still a delay schedules the
                // timer; setting -2 below makes later clients skip this.
                if (maxResumeDuration >= 0) {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Clears every outstanding pause at once, not just one, so the
                            // following resumeAll finds the counter at zero and runs the
                            // callbacks.
                            pauseCount = 0;
                            // resumed by timeout
                            maxResumeDuration = -1;
                            resumeAll();
                        }
                    }, maxResumeDuration);
                }
                // a resume timer has been scheduled
                maxResumeDuration = -2;
            }
        }

        Log.w("HTTP2.HiHttpClient", "sMaxResumeRequestDuration = " + maxResumeDuration);
        Log.w("HTTP2.HiHttpClient", "default mDelay = " + delay);
        Log.w("HTTP2.HiHttpClient", "default mPauseAllRequest = " + pauseCount);
    }

    public static void resumeAll() {
        releasePause();
        if (isPaused()) return;
        synchronized (resumables) {
            for (Resumable resumable : resumables) {
                resumable.resume();
            }
            resumables.clear();
        }
    }

    public static void applyPause(PauseConfig.PauseRule pauseRule) {
        if (pauseRule == null)
            return;

        switch (pauseRule.mode) {
            case Pause:
                pauseFor(pauseRule);
                break;
            case PauseWhenStartup:
                // 开机
                if (SystemClock.elapsedRealtime() / 1000 < delay) {
                    pauseFor(pauseRule);
                    break;
                }
            default:
                break;
        }
    }

    private static synchronized void pauseFor(PauseConfig.PauseRule pauseRule) {
        pauseCount++;

        // A new duration is taken only after a timeout resume has set -1; it is then clamped to
        // 0–60000 ms, so 90000 becomes 60000 and -5 becomes 0.
        if (maxResumeDuration != -1) {
            return;
        }

        if (pauseRule.duration < 0) {
            maxResumeDuration = 0;
        } else if (pauseRule.duration > 60 * 1000) {
            maxResumeDuration = 60 * 1000;
        } else {
            maxResumeDuration = pauseRule.duration;
        }
    }

    private static synchronized void releasePause() {
        if (pauseCount == 0) {
            return;
        }
        pauseCount--;
    }

    private static boolean isPaused() {
        return pauseCount > 0;
    }

    public GslbConfig getEngine() {
        return engine;
    }

    public Response execute(Request request) throws HttpException {
        // Blocks the calling thread while paused. It polls every 500 ms; an interrupt ends the wait
        // with an HttpException.
        awaitResume();
        return engine.execute(request);
    }

    private void awaitResume() throws HttpException {
        while (isPaused()) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new HttpException("interrupted while paused", e);
            }
        }
    }

    private void flushPending() {
        if (pending.size() == 0) return;

        Log.w("HTTP2.", "mQuenue size = " + pending.size());
        synchronized (pending) {
            Set<Map.Entry<Request, Call>> entrySet = pending.entrySet();
            for (Map.Entry<Request, Call> entry : entrySet) {
                // Each stored request is sent with its own call through the engine before the map
                // is emptied.
                engine.execute(entry.getKey(), entry.getValue());
            }
            pending.clear();
        }
    }

    public void cancelAll() {
        if (engine != null) {
            engine.cancelAll();
        }
    }

    private interface Resumable {
        void resume();
    }
}
