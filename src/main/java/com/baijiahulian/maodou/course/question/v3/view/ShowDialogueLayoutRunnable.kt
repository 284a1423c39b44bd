/*
 * Switches the main player from its small view to the enlarged dialogue layout with a 900 ms
 * animation. It pauses mvPlayer, hides the MV player and white container, saves the main player's
 * z into the container, lifts the player to z 100f and starts a set that scales it up while moving
 * its translation back to zero. ShowDialogueLayoutAnimatorListener finishes the switch and
 * restores z from the saved value.
 */
package com.baijiahulian.maodou.course.question.v3.view

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Rect
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import com.aliyun.player.alivcplayerexpand.widget.AliyunVodPlayerView
import com.ixtavan.ei.common.logging.FileLogger
import com.baijiahulian.maodou.ResourceIds
import com.baijiahulian.maodou.ui.widgets.CustomPlayerView
import me.jessyan.autosize.utils.AutoSizeUtils

internal class ShowDialogueLayoutRunnable(val container: QVideoReadPoemContainerView) : Runnable {

    override fun run() {
        // Must be read before z is set to 100f below, since the listener restores this value when
        // the animation ends.
        container.currentMainVideoZ = container.findViewById<AliyunVodPlayerView>(ResourceIds.ViewIds.rightMainPlayer).z
        FileLogger.debug("QVideoReadPoemContainerView", "showDialogueLayout currentMainVideoZ:${container.currentMainVideoZ}")
        container.mvPlayer?.playWhenReady = false
        // INVISIBLE rather than GONE keeps these views' space in the layout.
        container.findViewById<CustomPlayerView>(ResourceIds.ViewIds.rightMvPlayer).visibility = View.INVISIBLE
        container.findViewById<ImageView>(ResourceIds.ViewIds.whiteContainerImageView).visibility = View.INVISIBLE
        //左上角交互视频view的视觉位置
        var leftTopPosition = Rect()
        container.findViewById<AliyunVodPlayerView>(ResourceIds.ViewIds.rightMainPlayer).getGlobalVisibleRect(leftTopPosition)
        //主容器的视觉位置
        var mainPosition = Rect()
        container.findViewById<ImageView>(ResourceIds.ViewIds.rightMainBgImageView).getGlobalVisibleRect(mainPosition)
        FileLogger.debug("QVideoReadPoemContainerView", "showDialogueLayout 补前 leftTopPosition.left:${leftTopPosition.left}  leftTopPosition.top:${leftTopPosition.top}")
        FileLogger.debug("QVideoReadPoemContainerView", "showDialogueLayout 补前 mainPosition.left:${mainPosition.left}  mainPosition.top:${mainPosition.top}")

        // The visible rects, before and after this 24dp and 17.5dp offset, are written to the log.
        mainPosition.left = mainPosition.left + AutoSizeUtils.dp2px(container.context, 24f)
        mainPosition.top = mainPosition.top + AutoSizeUtils.dp2px(container.context, 17.5f)
        FileLogger.debug("QVideoReadPoemContainerView", "showDialogueLayout 补后 leftTopPosition.left:${leftTopPosition.left}  leftTopPosition.top:${leftTopPosition.top}")
        FileLogger.debug("QVideoReadPoemContainerView", "showDialogueLayout 补后 mainPosition.left:${mainPosition.left}  mainPosition.top:${mainPosition.top}")

        //移动的动画
        val objectAnimationX = ObjectAnimator.ofFloat(container.findViewById<AliyunVodPlayerView>(ResourceIds.ViewIds.rightMainPlayer), "translationX", 0f)
        val objectAnimationY = ObjectAnimator.ofFloat(container.findViewById<AliyunVodPlayerView>(ResourceIds.ViewIds.rightMainPlayer), "translationY", 0f)

        // The end scales match those ShowDialogueLayoutWithOutAnimRunnable sets directly, so the
        // animated and instant paths finish in the same state.
        val objectScaleXAnimation = ObjectAnimator.ofFloat(container.findViewById<AliyunVodPlayerView>(ResourceIds.ViewIds.rightMainPlayer), "scaleX", 1f, 2.253f)
        val objectScaleYAnimation = ObjectAnimator.ofFloat(container.findViewById<AliyunVodPlayerView>(ResourceIds.ViewIds.rightMainPlayer), "scaleY", 1f, 2.24f)
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(objectScaleXAnimation, objectScaleYAnimation)
        // All four animators start at the same time, and the set's duration and interpolator are
        // applied to each of them.
        animatorSet.playTogether(objectAnimationX, objectAnimationY)
        animatorSet.duration = 900L
        animatorSet.interpolator = AccelerateDecelerateInterpolator()

        animatorSet.addListener(ShowDialogueLayoutAnimatorListener(this))
        container.findViewById<AliyunVodPlayerView>(ResourceIds.ViewIds.rightMainPlayer).z = 100f
        animatorSet.start()
    }
}
