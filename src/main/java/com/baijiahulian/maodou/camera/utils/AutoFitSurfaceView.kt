/*
 * A SurfaceView that, once given an aspect ratio, measures itself larger than the space its parent
 * offers so that content with that ratio covers the whole area. setAspectRatio stores the ratio,
 * pins the surface buffer to a fixed dp size and requests a layout. The onMeasure pass that
 * follows then uses the stored ratio.
 */
package com.baijiahulian.maodou.camera.utils

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.SurfaceView
import com.ixtavan.ei.common.logging.FileLogger
import kotlin.math.roundToInt
import me.jessyan.autosize.utils.AutoSizeUtils

class AutoFitSurfaceView : SurfaceView {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Width divided by height. It stays 0 until setAspectRatio is called, and while it is 0
     * onMeasure keeps the spec sizes unchanged.
     */
    private var aspectRatio: Float = 0f

    /**
     * 设置宽高比
     */
    fun setAspectRatio(width: Int, height: Int) {
        require(width > 0 && height > 0) { "Size cannot be negative" }
        aspectRatio = width.toFloat() / height

        // The surface buffer always gets a fixed size, independent of the requested ratio
        val fixWidth = AutoSizeUtils.dp2px(context, 163f)
        val fixHeight = AutoSizeUtils.dp2px(context, 132f)

        FileLogger.debug(TAG, "W : $fixWidth H:$fixHeight  width : $width  height : $height")
        holder.setFixedSize(fixWidth, fixHeight)
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        var width = MeasureSpec.getSize(widthMeasureSpec)
        var height = MeasureSpec.getSize(heightMeasureSpec)

        if (aspectRatio == 0f) {
            setMeasuredDimension(width, height)
        } else {
            // Performs center-crop transformation of the camera frames
            var actualAspect = aspectRatio
            // In portrait the ratio is inverted so that the longer side follows the longer
            // dimension. For example, 4:3 in a 1080x1920 spec gives 0.75, so the width grows to
            // 1440.
            if (width <= height) {
                actualAspect = 1 / actualAspect
            }
            // Only the short side grows. For example, 1920x1080 with 4:3 fails this test because
            // 1920 is not below 1440, so the height becomes 1920 / 1.333 = 1440.
            if (width < height * actualAspect) {
                width = (height * actualAspect).roundToInt()
            } else {
                height = (width / actualAspect).roundToInt()
            }
            Log.d(TAG, "Measured dimensions set: $width x $height")
            setMeasuredDimension(width, height)
        }
    }

    companion object {
        private val TAG = AutoFitSurfaceView::class.java.simpleName
    }
}
