/*
 * Watches the player that shows the error clip and hands playback back to the right main player
 * when that clip ends. On the ended state it shows the left cover, cancels the check timer and
 * stops the error player. Then, through the container's questionHandler, it hides the error view
 * and shows and starts the main player. On idle it reloads the current error URL.
 */
package com.baijiahulian.maodou.course.question.v3.view

import android.view.View
import android.widget.ImageView
import com.aliyun.player.alivcplayerexpand.widget.AliyunVodPlayerView
import com.ixtavan.ei.common.logging.FileLogger
import com.baijiahulian.maodou.ResourceIds
import com.baijiahulian.maodou.ui.widgets.CustomPlayerView
import com.google.android.exoplayer2.Player
import com.growingio.android.sdk.autoburry.VdsAgent

class ErrorPlayerListener(private val containerView: QVideoReadPoemContainerView) :
    Player.EventListener {
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        FileLogger.debug(
            "QVideoReadPoemContainerView",
            "errorPlayer playWhenReady:$playWhenReady playbackState:$playbackState"
        )
        if (playbackState == Player.STATE_ENDED) {
            FileLogger.debug("QVideoReadPoemContainerView", "错误视频播放器回调 STATE_ENDED")
            containerView.findViewById<ImageView>(ResourceIds.ViewIds.leftMainCover).visibility = View.VISIBLE
            containerView.cancelCheckTimer()
            // Clearing playWhenReady keeps the finished error player from resuming; if errorPlayer
            // is null this does nothing.
            containerView.errorPlayer?.playWhenReady = false
            // If questionHandler is null the view swap never runs, which leaves the cover shown
            // and the main player not restarted.
            containerView.questionHandler?.post {
                containerView.findViewById<CustomPlayerView>(ResourceIds.ViewIds.leftErrorPlayer).visibility = View.GONE
                val rightMainPlayer = containerView.findViewById<AliyunVodPlayerView>(ResourceIds.ViewIds.rightMainPlayer)
                rightMainPlayer.visibility = View.VISIBLE
                VdsAgent.onSetViewVisibility(rightMainPlayer, View.VISIBLE)
                containerView.findViewById<AliyunVodPlayerView>(ResourceIds.ViewIds.rightMainPlayer).start()
            }
        }
        // A return to idle reloads currentErrorUrl, unless the clip failed to play.
        if (playbackState == Player.STATE_IDLE) {
            FileLogger.debug("QVideoReadPoemContainerView", "错误视频播放器回调 STATE_IDLE")
            if (containerView.errorPlayer?.playerError != null) return
            containerView.playErrorUrl(containerView.currentErrorUrl)
        }
    }
}
