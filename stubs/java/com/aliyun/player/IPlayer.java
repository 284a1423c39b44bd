/*
 * Stand-in for the Aliyun player SDK's IPlayer (not served by any registry): the states and
 * listener the app's screens use with AliyunVodPlayerView, which plays through ExoPlayer.
 */
package com.aliyun.player;

public interface IPlayer {
    int prepared = 2;
    int completion = 6;
    int error = 7;

    interface OnCompletionListener {
        void onCompletion();
    }
}
