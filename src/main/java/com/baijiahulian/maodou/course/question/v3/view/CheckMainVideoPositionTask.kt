/*
 * Corrects the right main player when it drifts from an expected position or play state. Each task
 * carries a fixed target time and playing flag. When run, it moves to the view's thread and logs
 * the player's current state. Only if the position is off by more than 100 ms, or the state
 * differs, does it seek to the target and then start or pause the player.
 */
package com.baijiahulian.maodou.course.question.v3.view

import com.aliyun.player.alivcplayerexpand.widget.AliyunVodPlayerView
import com.ixtavan.ei.common.logging.FileLogger
import com.baijiahulian.maodou.ResourceIds
import java.util.TimerTask

class CheckMainVideoPositionTask(
    private val containerView: QVideoReadPoemContainerView,
    private val isPlaying: Boolean,
    private val timeStamp: Long
) : TimerTask() {
    override fun run() {
        // TimerTask.run executes on the timer's thread, so all player access is posted to the
        // view's thread.
        containerView.post {
            FileLogger.debug(
                "QVideoReadPoemContainerView",
                "rightMainPlayer.currentPosition：${containerView.findViewById<AliyunVodPlayerView>(
                    ResourceIds.ViewIds.rightMainPlayer
                ).currentPosition} rightMainPlayer.isPlaying:${containerView.findViewById<AliyunVodPlayerView>(
                    ResourceIds.ViewIds.rightMainPlayer
                ).isPlaying}"
            )
            //校正播放状态以及播放位置
            // 准确率 100ms内的误差
            if (containerView.findViewById<AliyunVodPlayerView>(ResourceIds.ViewIds.rightMainPlayer).currentPosition >= timeStamp - 100
                && containerView.findViewById<AliyunVodPlayerView>(ResourceIds.ViewIds.rightMainPlayer).currentPosition <= timeStamp + 100
                && containerView.findViewById<AliyunVodPlayerView>(ResourceIds.ViewIds.rightMainPlayer).isPlaying == isPlaying
            ) {
                // For example, a timeStamp of 5000 accepts positions from 4900 to 5100 inclusive.
                return@post
            }
            FileLogger.debug("QVideoReadPoemContainerView", "check come in")
            //播放位置或播放状态不符时，强制定位到timeStamp并恢复isPlaying状态
            containerView.findViewById<AliyunVodPlayerView>(ResourceIds.ViewIds.rightMainPlayer).seekTo(
                timeStamp.toInt()
            )
            // The seek happens even when only the play state differs.
            if (isPlaying) {
                containerView.findViewById<AliyunVodPlayerView>(ResourceIds.ViewIds.rightMainPlayer).start()
            } else {
                containerView.findViewById<AliyunVodPlayerView>(ResourceIds.ViewIds.rightMainPlayer).pause()
            }
        }
    }
}
