/*
 * Listens to the animator built by ShowDialogueLayoutRunnable. When the animation starts it hides
 * the container's transparentLeftTopView; when it ends it puts the main player back to the z value
 * the runnable saved and calls playSignalLottie(false).
 */
package com.baijiahulian.maodou.course.question.v3.view

import android.animation.Animator
import android.view.View
import com.aliyun.player.alivcplayerexpand.widget.AliyunVodPlayerView
import com.ixtavan.ei.common.logging.FileLogger
import com.baijiahulian.maodou.ResourceIds

class ShowDialogueLayoutAnimatorListener internal constructor(private val runnable: ShowDialogueLayoutRunnable) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animation: Animator?) {
        FileLogger.debug("QVideoReadPoemContainerView", "showDialogueLayout onAnimationRepeat")
    }

    override fun onAnimationEnd(animation: Animator?) {
        FileLogger.debug("QVideoReadPoemContainerView", "showDialogueLayout onAnimationEnd")
        // The runnable raised z to 100f only for the animation, and currentMainVideoZ holds the
        // value read before that. Android also calls onAnimationEnd after a cancel, so this
        // restore runs then too.
        runnable.container.findViewById<AliyunVodPlayerView>(ResourceIds.ViewIds.rightMainPlayer).z = runnable.container.currentMainVideoZ
        runnable.container.playSignalLottie(false)
    }

    override fun onAnimationCancel(animation: Animator?) {
        FileLogger.debug("QVideoReadPoemContainerView", "showDialogueLayout onAnimationCancel")
    }

    override fun onAnimationStart(animation: Animator?) {
        FileLogger.debug("QVideoReadPoemContainerView", "showDialogueLayout onAnimationStart")
        runnable.container.transparentLeftTopView?.visibility = View.GONE
        FileLogger.debug("QVideoReadPoemContainerView", "showDialogueLayout transparentLeftTopView:${runnable.container.transparentLeftTopView}")
    }
}
