/*
 * Supplies Lottie with bitmaps decoded from image files under the directory held as the pair's
 * first element.
 */
package com.baijiahulian.maodou.course.question.v3.view

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.airbnb.lottie.ImageAssetDelegate
import com.airbnb.lottie.LottieImageAsset
import com.ixtavan.ei.common.logging.FileLogger
import java.io.File

class LottieImageAssetDelegate(private val pair: Pair<*, *>) : ImageAssetDelegate {

    override fun fetchBitmap(asset: LottieImageAsset?): Bitmap? {
        FileLogger.Logger.debug("QLightInteractionView", "asset?.fileName:  ${asset?.fileName} asset?.id :${asset?.id}")
        // Example: first "/a" and name "img_0.png" decode /a/img_0.png; unreadable files return
        // null.
        return BitmapFactory.decodeFile("${pair.first as String?}${File.separator}${asset?.fileName}");
    }

}
