/*
 * Stand-in for the Aliyun player SDK's IPlayer (not served by any registry): the play states, the
 * scale modes and the listeners the app's screens use with AliyunVodPlayerView, which plays through
 * ExoPlayer.
 */
package com.aliyun.player;

import com.aliyun.player.bean.ErrorInfo;

public interface IPlayer {
    int prepared = 2;
    int started = 3;
    int paused = 4;
    int completion = 6;
    int error = 7;

    enum ScaleMode {
        SCALE_ASPECT_FIT, SCALE_ASPECT_FILL
    }

    interface OnCompletionListener {
        void onCompletion();
    }

    interface OnErrorListener {
        void onError(ErrorInfo info);
    }

    /** A stall while playing: begin, progress (percent, speed), end */
    interface OnLoadingStatusListener {
        void onLoadingBegin();

        void onLoadingProgress(int percent, float netSpeed);

        void onLoadingEnd();
    }
}
