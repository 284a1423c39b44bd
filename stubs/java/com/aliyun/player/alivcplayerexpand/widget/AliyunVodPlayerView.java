/*
 * Stand-in for the Aliyun player's demo view AliyunVodPlayerView (a source module, not served by
 * any registry): the members the app calls, playing through ExoPlayer (served) in a PlayerView.
 * It reports the Aliyun play states (IPlayer), stalls and errors; its control bar (ControlView: seek
 * bar and position) shows on a tap when controls are on; its error tip (TipsView) offers a retry.
 * A VidAuth is resolved to its address by the VOD service's GetPlayInfo call, at the host the
 * maodou.server setting names. It plays as soon as a source is prepared unless setAutoPlay(false).
 */
package com.aliyun.player.alivcplayerexpand.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.aliyun.player.IPlayer;
import com.aliyun.player.alivcplayerexpand.view.control.ControlView;
import com.aliyun.player.aliyunplayerbase.view.tipsview.TipsView;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.source.UrlSource;
import com.aliyun.player.source.VidAuth;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.ixtavan.ei.common.config.ServerSetting;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

public class AliyunVodPlayerView extends FrameLayout {

    public interface OnPlayStateChangedListener {
        void onPlayStateChanged(int state);
    }

    private final PlayerView view;
    private final ImageView cover;
    private final FrameLayout titleBar;
    private final ImageView backButton;
    private final ImageView lockButton;
    private final ControlView control;
    private final TipsView tips;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SimpleExoPlayer player;
    private Uri source;
    private boolean autoPlay = true;
    private boolean addControlView = true;
    private boolean useController = true;
    private boolean showLockBtn = true;
    private boolean locked;
    private boolean tracking;
    private boolean preparing;
    private boolean loading;
    private long lastPosition;
    private IPlayer.OnCompletionListener onCompletion;
    private OnPlayStateChangedListener onPlayState;
    private IPlayer.OnLoadingStatusListener onLoading;
    private IPlayer.OnErrorListener onError;
    private ControlView.OnSeekListener onSeek;

    private final SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            if (fromUser) {
                control.setLargePositionText(progress);
                if (onSeek != null) {
                    onSeek.onProgressChanged(progress);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            tracking = true;
            if (onSeek != null) {
                onSeek.onSeekStart(bar.getProgress());
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            tracking = false;
            seekTo(bar.getProgress());
            if (onSeek != null) {
                onSeek.onSeekEnd(bar.getProgress());
            }
        }
    };

    /** While the control bar shows, its position follows playback */
    private final Runnable updatePosition = new Runnable() {
        @Override
        public void run() {
            if (!tracking && player != null) {
                control.setPosition(player.getCurrentPosition(), Math.max(0, player.getDuration()));
            }
            handler.postDelayed(this, 500);
        }
    };

    public AliyunVodPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        view = new PlayerView(context);
        view.setUseController(false);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        cover = new ImageView(context);
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cover.setVisibility(GONE);
        addView(cover, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        control = new ControlView(context);
        control.getSeekBar().setOnSeekBarChangeListener(seekBarChangeListener);
        addView(control, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        titleBar = new FrameLayout(context);
        titleBar.setVisibility(GONE);
        backButton = new ImageView(context);
        backButton.setImageResource(android.R.drawable.ic_media_previous);
        titleBar.addView(backButton);
        addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        lockButton = new ImageView(context);
        lockButton.setImageResource(android.R.drawable.ic_lock_lock);
        lockButton.setVisibility(GONE);
        lockButton.setOnClickListener(v -> lockScreen(!locked));
        addView(lockButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        tips = new TipsView(context);
        addView(tips, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private SimpleExoPlayer player() {
        if (player == null) {
            player = new SimpleExoPlayer.Builder(getContext()).build();
            // The Aliyun player answers its position and state on any thread (the questions poll it from a timer)
            player.setThrowsWhenUsingWrongThread(false);
            player.addListener(new Player.Listener() {
                @Override
                public void onPlaybackStateChanged(int state) {
                    if (state == Player.STATE_BUFFERING && !preparing && !loading) {
                        loading = true;
                        if (onLoading != null) {
                            onLoading.onLoadingBegin();
                        }
                    } else if (state == Player.STATE_READY) {
                        if (loading) {
                            loading = false;
                            if (onLoading != null) {
                                onLoading.onLoadingEnd();
                            }
                        }
                        if (preparing) {
                            preparing = false;
                            playState(IPlayer.prepared);
                        }
                    } else if (state == Player.STATE_ENDED) {
                        playState(IPlayer.completion);
                        if (onCompletion != null) {
                            onCompletion.onCompletion();
                        }
                    }
                }

                @Override
                public void onIsPlayingChanged(boolean isPlaying) {
                    if (isPlaying) {
                        playState(IPlayer.started);
                    } else if (player != null && player.getPlaybackState() == Player.STATE_READY && !player.getPlayWhenReady()) {
                        playState(IPlayer.paused);
                    }
                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    preparing = false;
                    // The code here is ExoPlayer's exception type, not one of the Aliyun player's
                    // error codes that Aliyun's view reports.
                    error(new ErrorInfo(error.type, String.valueOf(error.getMessage()), String.valueOf(source)));
                }

                @Override
                public void onRenderedFirstFrame() {
                    cover.setVisibility(GONE);
                }
            });
            view.setPlayer(player);
        }
        return player;
    }

    private void playState(int state) {
        if (onPlayState != null) {
            onPlayState.onPlayStateChanged(state);
        }
    }

    private void error(ErrorInfo info) {
        playState(IPlayer.error);
        if (onError != null) {
            onError.onError(info);
        }
        showErrorTipView(String.valueOf(info.getCode()), info.getExtra(), info.getMsg());
    }

    private void prepare(Uri uri) {
        source = uri;
        tips.hideAll();
        preparing = true;
        player().setMediaItem(MediaItem.fromUri(uri));
        player().setPlayWhenReady(autoPlay);
        player().prepare();
    }

    /** The source to play from the start; a web address goes to the host the maodou.server setting names */
    public void setLocalSource(UrlSource source) {
        prepare(Uri.parse(ServerSetting.apply(source.getUri())));
    }

    /** A video of the VOD service: its address comes from GetPlayInfo, then it plays as a URL */
    public void setAuthInfo(VidAuth auth) {
        String url = ServerSetting.apply("https://vod." + auth.getRegion() + ".aliyuncs.com/?Action=GetPlayInfo&Formats=mp4&VideoId="
                + encode(auth.getVid()) + "&AuthInfo=" + encode(auth.getPlayAuth()));
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try (InputStream in = connection.getInputStream(); Scanner body = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                    String address = new JSONObject(body.hasNext() ? body.next() : "").getJSONObject("PlayInfoList")
                            .getJSONArray("PlayInfo").getJSONObject(0).getString("PlayURL");
                    handler.post(() -> prepare(Uri.parse(address)));
                }
            } catch (Exception e) {
                handler.post(() -> error(new ErrorInfo(-1, "GetPlayInfo: " + e, auth.getVid())));
            }
        }, "vod-play-info").start();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Prepares the last source again after an error */
    public void reTry() {
        if (source != null) {
            prepare(source);
        }
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setLoop(boolean loop) {
        player().setRepeatMode(loop ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
    }

    /** Whether the control bar exists at all */
    public void setAddControlView(boolean add) {
        addControlView = add;
        if (!add) {
            showControls(false);
        }
    }

    /** Whether the control bar may show now */
    public void setUseController(boolean use) {
        useController = use;
        if (!use) {
            showControls(false);
        }
    }

    public void setShowLockBtn(boolean show) {
        showLockBtn = show;
        if (!show) {
            lockButton.setVisibility(GONE);
        }
    }

    /** A locked screen shows no controls */
    public void lockScreen(boolean lock) {
        locked = lock;
        if (lock) {
            showControls(false);
        }
    }

    public void showLock() {
        if (showLockBtn) {
            lockButton.setVisibility(VISIBLE);
        }
    }

    public void hideLock() {
        lockButton.setVisibility(GONE);
    }

    /** The picture shown until the video's first frame */
    public void setCoverResource(int resId) {
        cover.setImageResource(resId);
        cover.setVisibility(VISIBLE);
    }

    public void setScaleMode(IPlayer.ScaleMode mode) {
        view.setResizeMode(mode == IPlayer.ScaleMode.SCALE_ASPECT_FILL ? AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                : AspectRatioFrameLayout.RESIZE_MODE_FIT);
    }

    /** Stream quality follows the network: one stream here */
    public void selectAutoBitrateTrack() {
    }

    public ImageView getBackButton() {
        return backButton;
    }

    public void showErrorTipView(String code, String extra, String msg) {
        tips.showErrorTipView(code, extra, msg);
    }

    public void setOnCompletionListener(IPlayer.OnCompletionListener listener) {
        onCompletion = listener;
    }

    public void setOnPlayStateChangedListener(OnPlayStateChangedListener listener) {
        onPlayState = listener;
    }

    public void setOnLoadingStatusListener(IPlayer.OnLoadingStatusListener listener) {
        onLoading = listener;
    }

    public void setOnErrorListener(IPlayer.OnErrorListener listener) {
        onError = listener;
    }

    public void setOnTipClickListener(TipsView.OnTipClickListener listener) {
        tips.setOnTipClickListener(listener);
    }

    public void setOnSeekListener(ControlView.OnSeekListener listener) {
        onSeek = listener;
    }

    /** A tap shows or hides the control bar, where controls are on and the screen unlocked */
    public void onSingleTapReal() {
        showControls(!isControlViewShow() && addControlView && useController && !locked);
    }

    private void showControls(boolean show) {
        handler.removeCallbacks(updatePosition);
        control.setVisibility(show ? VISIBLE : GONE);
        titleBar.setVisibility(show ? VISIBLE : GONE);
        if (show) {
            updatePosition.run();
        }
    }

    public boolean isControlViewShow() {
        return control.getVisibility() == VISIBLE;
    }

    public SeekBar getSeekBar() {
        return control.getSeekBar();
    }

    public SeekBar.OnSeekBarChangeListener getSeekBarChangeListener() {
        return seekBarChangeListener;
    }

    public void setLargePositionText(long position) {
        control.setLargePositionText(position);
    }

    public void start() {
        player().play();
    }

    public void pause() {
        player().pause();
    }

    public void seekTo(int position) {
        player().seekTo(position);
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /** The position played to, in milliseconds */
    public long getCurrentPosition() {
        return player == null ? lastPosition : player.getCurrentPosition();
    }

    /** The length of the source in milliseconds, 0 while unknown */
    public long getDuration() {
        return player == null ? 0 : Math.max(0, player.getDuration());
    }

    public void onResume() {
        start();
    }

    public void onStop() {
        pause();
    }

    public void onDestroy() {
        handler.removeCallbacks(updatePosition);
        if (player != null) {
            lastPosition = player.getCurrentPosition();
            player.release();
            player = null;
        }
    }
}
