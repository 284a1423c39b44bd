package com.baijiahulian.maodou.course.question.v3.view

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.animation.AccelerateDecelerateInterpolator
import com.aliyun.player.alivcplayerexpand.widget.AliyunVodPlayerView
import com.baijiahulian.maodou.ResourceIds

/**
 * Shrinks the main player back from the dialogue size (ShowDialogueLayoutRunnable's 2.253/2.24
 * scale) with a 900 ms animation; ShowInteractiveLayoutAnimatorListener sets its interactive size
 * when the animation ends.
 */
internal class ShowInteractiveLayoutRunnable(val container: QVideoReadPoemContainerView) : Runnable {

    override fun run() {
        val mainPlayer = container.findViewById<AliyunVodPlayerView>(ResourceIds.ViewIds.rightMainPlayer)
        container.currentMainVideoZ = mainPlayer.z
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(ObjectAnimator.ofFloat(mainPlayer, "scaleX", mainPlayer.scaleX, 1f),
                ObjectAnimator.ofFloat(mainPlayer, "scaleY", mainPlayer.scaleY, 1f))
        animatorSet.duration = 900L
        animatorSet.interpolator = AccelerateDecelerateInterpolator()
        animatorSet.addListener(ShowInteractiveLayoutAnimatorListener(this))
        mainPlayer.z = 100f
        animatorSet.start()
    }
}
