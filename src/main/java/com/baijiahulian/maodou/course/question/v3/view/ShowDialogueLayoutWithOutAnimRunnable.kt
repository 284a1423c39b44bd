/*
 * Puts the main player straight into the enlarged dialogue layout with no animation. It pauses
 * mvPlayer, hides the MV player and white container, applies the final scale and zero translation
 * at once and hides transparentLeftTopView. It then posts ShowDialogueLayoutWithOutAnimEndRunnable
 * 100 ms later to call playSignalLottie(false), which is what the animated version does when its
 * animation ends.
 */
package com.baijiahulian.maodou.course.question.v3.view

import android.graphics.Rect
import android.view.View
import android.widget.ImageView
import com.aliyun.player.alivcplayerexpand.widget.AliyunVodPlayerView
import com.ixtavan.ei.common.logging.FileLogger
import com.baijiahulian.maodou.ResourceIds
import com.baijiahulian.maodou.ui.widgets.CustomPlayerView
import me.jessyan.autosize.utils.AutoSizeUtils

internal class ShowDialogueLayoutWithOutAnimRunnable(val container: QVideoReadPoemContainerView) : Runnable {

    override fun run() {
        // Unlike ShowDialogueLayoutRunnable, this path never saves or changes the main player's z,
        // so currentMainVideoZ is left as it was.
        container.mvPlayer?.playWhenReady = false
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

        // The visible rects before and after this offset are written to the log.
        mainPosition.left = mainPosition.left + AutoSizeUtils.dp2px(container.context, 24f)
        mainPosition.top = mainPosition.top + AutoSizeUtils.dp2px(container.context, 17.5f)
        FileLogger.debug("QVideoReadPoemContainerView", "showDialogueLayout 补后 leftTopPosition.left:${leftTopPosition.left}  leftTopPosition.top:${leftTopPosition.top}")
        FileLogger.debug("QVideoReadPoemContainerView", "showDialogueLayout 补后 mainPosition.left:${mainPosition.left}  mainPosition.top:${mainPosition.top}")

        // These values equal the end values of the animated path's scale and translation
        // animators, so change both together.
        container.findViewById<AliyunVodPlayerView>(ResourceIds.ViewIds.rightMainPlayer).scaleX = 2.253f
        container.findViewById<AliyunVodPlayerView>(ResourceIds.ViewIds.rightMainPlayer).scaleY = 2.24f
        container.findViewById<AliyunVodPlayerView>(ResourceIds.ViewIds.rightMainPlayer).translationX = 0f
        container.findViewById<AliyunVodPlayerView>(ResourceIds.ViewIds.rightMainPlayer).translationY = 0f
        container.transparentLeftTopView?.visibility = View.GONE
        // When questionHandler is null the end runnable is never posted and playSignalLottie is
        // not called.
        container.questionHandler?.postDelayed(ShowDialogueLayoutWithOutAnimEndRunnable(this), 100)
    }

}
