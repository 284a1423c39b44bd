/*
 * Stand-in for the Aliyun player's demo view AliyunVodPlayerView (a source module, not served by
 * any registry): the members the app calls, playing through ExoPlayer (served) onto a SurfaceView;
 * it draws no play controls.
 */
package com.aliyun.player.alivcplayerexpand.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.aliyun.player.IPlayer;
import com.aliyun.player.source.UrlSource;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

public class AliyunVodPlayerView extends FrameLayout {

    private final SurfaceView view;
    private SimpleExoPlayer player;
    private IPlayer.OnCompletionListener onCompletion;

    public AliyunVodPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        view = new SurfaceView(context);
        addView(view);
    }

    private SimpleExoPlayer player() {
        if (player == null) {
            player = new SimpleExoPlayer.Builder(getContext()).build();
            player.addListener(new Player.Listener() {
                @Override
                public void onPlaybackStateChanged(int state) {
                    if (state == Player.STATE_ENDED && onCompletion != null) {
                        onCompletion.onCompletion();
                    }
                }
            });
            player.setVideoSurfaceView(view);
        }
        return player;
    }

    /** The source to play from the start */
    public void setLocalSource(UrlSource source) {
        player().setMediaItem(MediaItem.fromUri(source.getUri()));
        player().prepare();
    }

    public void setLoop(boolean loop) {
        player().setRepeatMode(loop ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
    }

    /** Whether the play controls show: there are none here */
    public void setAddControlView(boolean add) {
    }

    public void setOnCompletionListener(IPlayer.OnCompletionListener listener) {
        onCompletion = listener;
    }

    public void start() {
        player().play();
    }

    public void pause() {
        player().pause();
    }

    /** The position played to, in milliseconds */
    public long getCurrentPosition() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    public void onResume() {
        start();
    }

    public void onStop() {
        pause();
    }

    public void onDestroy() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
