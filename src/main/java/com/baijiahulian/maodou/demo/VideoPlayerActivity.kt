/*
 * Streams a progressive MP4 over HTTP into an ExoPlayer shown in a PlayerView, and keeps an
 * LrcView in step with playback using lyrics loaded from "test.lrc". A one-thread scheduled
 * executor ticks every second and posts each position read to the UI thread. onDestroy stops the
 * executor, then releases and clears the player.
 */
package com.baijiahulian.maodou.demo

import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.ixtavan.ei.common.widget.lyricview.LrcLoader
import com.ixtavan.ei.common.widget.lyricview.LrcView
import com.baijiahulian.maodou.ResourceIds
import com.baijiahulian.tvmaodou.R
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class VideoPlayerActivity : AppCompatActivity() {
    /**
     * One thread is enough because each tick only posts work to the UI thread; with an initial
     * delay of 0, the first lyric update runs as soon as scheduling starts.
     */
    val executor = Executors.newScheduledThreadPool(1)
    /**
     * Kept nullable so onDestroy can release it and drop the reference.
     */
    private var exoPlayer: SimpleExoPlayer? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_player)
        val context = this
        val player = SimpleExoPlayer.Builder(context).build().apply {
            // With playWhenReady already set, playback starts on its own once prepare buffers
            // enough, with no separate play call.
            setPlayWhenReady(true)
        }
        exoPlayer = player
        (findViewById<PlayerView>(ResourceIds.ViewIds.playView)).apply {
            setPlayer(player)
        }
        val uri = Uri.parse("http://vfx.mtime.cn/Video/2019/03/19/mp4/190319212559089721.mp4")
        val dataSourceFactory = DefaultHttpDataSourceFactory("user-agent")
        player.prepare(ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri))

        // 加载歌词
        val list = LrcLoader.load(context, "test.lrc")
        (findViewById<LrcView>(ResourceIds.ViewIds.lyricView)).setLrcData(list)

        // 刷新歌词
        executor.scheduleAtFixedRate(
            {
                // ExoPlayer 2.14 refuses calls off its application thread: the position is read on the main thread
                runOnUiThread { (findViewById<LrcView>(ResourceIds.ViewIds.lyricView)).updateTime(player.currentPosition) }
            }, 0, 1, TimeUnit.SECONDS
        ) // 定时任务，每秒刷新一次

    }

    override fun onDestroy() {
        super.onDestroy()
        executor.shutdown()
        // Release frees the player's decoders and network resources; nulling the field afterwards
        // stops any later use of the released instance.
        exoPlayer?.release()
        exoPlayer = null
    }
}
