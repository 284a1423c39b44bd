/*
 * Finishes the switch to the interactive layout once ShowInteractiveLayoutRunnable's animator
 * ends. It resizes the main player to 162 by 129 dp and resets its scale. It then stores and shows
 * transparentXmlLeftTopView as the container's transparentLeftTopView, hides the MV cover,
 * restores z from currentMainVideoZ and calls playSignalLottie(true). The start, repeat and cancel
 * callbacks only log.
 */
package com.baijiahulian.maodou.course.question.v3.view

import android.animation.Animator
import android.view.View
import android.widget.ImageView
import com.aliyun.player.alivcplayerexpand.widget.AliyunVodPlayerView
import com.ixtavan.ei.common.logging.FileLogger
import com.baijiahulian.maodou.ResourceIds
import com.baijiahulian.tvmaodou.R
import me.jessyan.autosize.utils.AutoSizeUtils

class ShowInteractiveLayoutAnimatorListener internal constructor(private val runnable: ShowInteractiveLayoutRunnable) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animation: Animator?) {
        FileLogger.debug("QVideoReadPoemContainerView", "showInteractiveLayout onAnimationRepeat")
    }

    override fun onAnimationEnd(animation: Animator?) {
        FileLogger.debug("QVideoReadPoemContainerView", "showInteractiveLayout onAnimationEnd")
        val layoutParams = runnable.container.findViewById<AliyunVodPlayerView>(ResourceIds.ViewIds.rightMainPlayer).layoutParams
        // The small size is set through layout params with scale back to 1f, so the player is laid
        // out at that size rather than drawn scaled.
        layoutParams.width = AutoSizeUtils.dp2px(runnable.container.context, 162f)
        layoutParams.height = AutoSizeUtils.dp2px(runnable.container.context, 129f)
        runnable.container.findViewById<AliyunVodPlayerView>(ResourceIds.ViewIds.rightMainPlayer).scaleX = 1f
        runnable.container.findViewById<AliyunVodPlayerView>(ResourceIds.ViewIds.rightMainPlayer).scaleY = 1f
        // Assigning layoutParams again requests a new layout, which changing the width and height
        // on the existing object does not do.
        runnable.container.findViewById<AliyunVodPlayerView>(ResourceIds.ViewIds.rightMainPlayer).layoutParams = layoutParams
        runnable.container.transparentLeftTopView = runnable.container.findViewById(R.id.transparentXmlLeftTopView)
        runnable.container.findViewById<ImageView>(ResourceIds.ViewIds.mvCover).visibility = View.GONE
        runnable.container.findViewById<AliyunVodPlayerView>(ResourceIds.ViewIds.rightMainPlayer).z = runnable.container.currentMainVideoZ
        runnable.container.transparentLeftTopView?.visibility = View.VISIBLE
        runnable.container.playSignalLottie(true)
    }

    override fun onAnimationCancel(animation: Animator?) {
        FileLogger.debug("QVideoReadPoemContainerView", "showInteractiveLayout onAnimationCancel")
    }

    override fun onAnimationStart(animation: Animator?) {
        FileLogger.debug("QVideoReadPoemContainerView", "showInteractiveLayout onAnimationStart")
    }
}
