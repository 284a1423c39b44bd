/*
 * Polls the pay server for one order on its own HandlerThread until the order reads TRADE_SUCCESS
 * or the poll limit is reached. init stores the order and callback and must come before
 * startPolling. startPolling starts a fresh thread and posts the poll after the "delay"
 * preference. Each poll either reports and quits the looper, or reposts itself after "interval".
 * With the defaults of 3 s and 60 polls, the last poll runs about 3 + 59 × 3 = 180 s after the
 * start. The callback runs on the poller's thread, not the main one.
 */
package com.ju.component.rights.gamesdk.service;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.google.gson.Gson;
import com.ju.component.rights.gamesdk.api.PayApi;
import com.ju.component.rights.gamesdk.callback.StatusCallback;
import com.ju.component.rights.gamesdk.entity.PayStatusBean;
import com.ju.component.rights.gamesdk.util.Logger;
import com.ju.component.rights.gamesdk.util.Prefs;

/**
 * Polls the pay server for an order's state, by the poll policy PayApi.queryPollPolicy stored: paid
 * (TRADE_SUCCESS) goes to the callback's onMessage; no answer of paid after the most polls to
 * onStatus. Flow type 3 is an auto-renew contract, polled as such.
 */
public class PayPoller {
    private Handler handler;
    private int type;
    private String tradeNo;
    private String subTradeNo;
    private StatusCallback callback;
    /**
     * Polls that ended without success; startPolling resets it to 0.
     */
    private int polls;

    public PayPoller(Context context) {
    }

    public void init(int type, String tradeNo, String subTradeNo, StatusCallback callback) {
        this.type = type;
        this.tradeNo = tradeNo;
        this.subTradeNo = subTradeNo;
        this.callback = callback;
    }

    public void startPolling() {
        // Quits any earlier looper so a restart does not leave the previous thread polling.
        stopPolling();
        polls = 0;
        HandlerThread thread = new HandlerThread("PayPoller");
        thread.start();
        handler = new Handler(thread.getLooper());
        handler.postDelayed(poll, Prefs.getInt("delay", 3) * 1000L);
    }

    public void stopPolling() {
        if (handler != null) {
            handler.removeCallbacks(poll);
            handler.getLooper().quit();
        }
    }

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            PayStatusBean state = type == 3 ? PayApi.getInstance().queryAutoTradeStatus(tradeNo, subTradeNo)
                    : PayApi.getInstance().queryTradeStatus(tradeNo);
            Logger.debug("poll ", polls, " of ", tradeNo);
            if (state != null && "TRADE_SUCCESS".equals(state.tradeStatusDesc)) {
                // Quitting ends this HandlerThread; a later startPolling makes a new one.
                Looper.myLooper().quit();
                callback.onMessage(new Gson().toJson(state));
            } else if (++polls >= Prefs.getInt("maxTimes", 60)) {
                Looper.myLooper().quit();
                callback.onStatus("timeout", "");
            } else {
                handler.postDelayed(this, Prefs.getInt("interval", 3) * 1000L);
            }
        }
    };
}
