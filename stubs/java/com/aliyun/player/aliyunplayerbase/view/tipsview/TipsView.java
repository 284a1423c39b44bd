/*
 * Stand-in for the Aliyun player demo module's TipsView (a source module, not served by any
 * registry): the error tip laid over the player, its message and a retry button.
 */
package com.aliyun.player.aliyunplayerbase.view.tipsview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TipsView extends LinearLayout {

    /** What the tip's buttons ask for; a listener overrides those it answers */
    public interface OnTipClickListener {
        default void onContinuePlay() {
        }

        default void onStopPlay() {
        }

        default void onRetryPlay(String errorCode) {
        }

        default void onReplay() {
        }

        default void onRefreshSts() {
        }

        default void onWait() {
        }

        default void onExit() {
        }
    }

    private final TextView message;
    private OnTipClickListener listener;
    private String code;

    public TipsView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.argb(0xCC, 0, 0, 0));
        message = new TextView(context);
        message.setTextColor(Color.WHITE);
        addView(message);
        Button retry = new Button(context);
        retry.setText("重试");
        retry.setOnClickListener(v -> {
            setVisibility(GONE);
            if (listener != null) {
                listener.onRetryPlay(code);
            }
        });
        addView(retry);
        setVisibility(GONE);
    }

    public void setOnTipClickListener(OnTipClickListener listener) {
        this.listener = listener;
    }

    public void showErrorTipView(String code, String extra, String msg) {
        this.code = code;
        message.setText(msg);
        setVisibility(VISIBLE);
    }

    public void hideAll() {
        setVisibility(GONE);
    }
}
