/*
 * Makes a Lottie view visible if it was not, logs the asset and image folder names, then sets the
 * folder, repeat count and animation file before starting playback through the shared extension.
 */
package com.baijiahulian.maodou.utils

import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.ixtavan.ei.common.animation.playAnimWithoutSystemScaleValue
import com.ixtavan.ei.common.logging.FileLogger

object LottiePlayUtils {

    fun playLottieAnim(view: LottieAnimationView,
                       assetName: String,
                       imageAssetsFolderName: String,
                       repeatCount: Int,
                       TAG: String = "LottiePlayUtils") {
        if (view.visibility != View.VISIBLE){
            view.visibility = View.VISIBLE
        }
        FileLogger.debug(TAG, "playLottieAnim assetName : $assetName")
        FileLogger.debug(TAG, "playLottieAnim imageAssetsFolderName : $imageAssetsFolderName")
        // The image folder and repeat count are set before setAnimation, so both are already in
        // place when the animation loads.
        view.imageAssetsFolder = imageAssetsFolderName
        view.repeatCount = repeatCount
        view.setAnimation(assetName)
        view.playAnimWithoutSystemScaleValue(view)
    }
}
