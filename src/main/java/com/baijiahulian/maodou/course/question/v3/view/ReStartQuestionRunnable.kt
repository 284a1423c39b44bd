/*
 * Replays a question from a posted Runnable, in one of two ways chosen by isError. The error path
 * loads the error video, leaves the main player paused at timeStamp and at once posts
 * ReStartQuestionErrorRunnable. The other path prepares the preview, schedules
 * ReStartQuestionPreviewRunnable two seconds later and, unless timeStamp is -1, resumes the main
 * player from timeStamp. Both follow-up runnables receive this instance, and nothing is posted
 * when the container's questionHandler is null.
 */
package com.baijiahulian.maodou.course.question.v3.view

import android.view.View
import com.aliyun.player.alivcplayerexpand.widget.AliyunVodPlayerView
import com.ixtavan.ei.common.logging.FileLogger
import com.baijiahulian.maodou.ResourceIds
import com.growingio.android.sdk.autoburry.VdsAgent

internal class ReStartQuestionRunnable(val container: QVideoReadPoemContainerView,
                                      private val errorUrl: String?,
                                      private val timeStamp: Long,
                                      private val isError: Boolean) :
        Runnable {

    override fun run() {
        FileLogger.debug("QVideoReadPoemContainerView", "reStartQuestion called errorUrl:$errorUrl  timeStamp:$timeStamp isError:$isError")
        if (isError) {//是错误场景的重播，直接播放
            FileLogger.debug("QVideoReadPoemContainerView", "错误场景")
            // A null errorUrl is stored and played as an empty string.
            container.currentErrorUrl = errorUrl ?: ""
            container.playErrorUrl(errorUrl ?: "")
            container.findViewById<AliyunVodPlayerView>(ResourceIds.ViewIds.rightMainPlayer).seekTo(timeStamp.toInt())
            container.findViewById<AliyunVodPlayerView>(ResourceIds.ViewIds.rightMainPlayer).pause()
            container.checkMainVideoIsRightPosition(timeStamp, false)
            // Posting with zero delay still queues the follow-up behind the message now running,
            // so the seek and pause above take effect first.
            container.questionHandler?.postDelayed(ReStartQuestionErrorRunnable(this), 0)
        } else {//非错误场景的重播，
            FileLogger.debug("QVideoReadPoemContainerView", "非错误场景")
            container.readyToPreview()
            container.questionHandler?.postDelayed(ReStartQuestionPreviewRunnable(this), 2000)
            // -1 means there is no position to resume: the preview is still scheduled, but the
            // main player is left as it is.
            if (timeStamp == -1L) {
                return
            }
            val rightMainPlayer = container.findViewById<AliyunVodPlayerView>(ResourceIds.ViewIds.rightMainPlayer)
            rightMainPlayer.visibility = View.VISIBLE
            VdsAgent.onSetViewVisibility(rightMainPlayer, View.VISIBLE)
            container.findViewById<AliyunVodPlayerView>(ResourceIds.ViewIds.rightMainPlayer).seekTo(timeStamp.toInt())
            container.findViewById<AliyunVodPlayerView>(ResourceIds.ViewIds.rightMainPlayer).start()
        }
    }
}
