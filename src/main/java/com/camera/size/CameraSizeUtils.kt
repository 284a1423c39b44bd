package com.camera.size

import android.graphics.Point
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.params.StreamConfigurationMap
import android.util.Size
import android.view.Display

/** Standard High Definition size for pictures and video */
private val fallbackSize = SmartSize(1920, 1080)

@JvmOverloads
fun getDisplaySmartSize(width: Int, height: Int, display: Display): SmartSize {
    val displayPoint = Point() // 存储屏幕宽和高  横屏时宽比高大
    display.getRealSize(displayPoint) // 获得最大的宽和高
    // 若传递的宽和高不大于0则使用屏幕的宽和高
    val sizeWidth = if (width <= 0) displayPoint.x else width
    // Each side falls back separately: width 0 and height 720 on a 2340x1080 display give
    // 2340x720.
    val sizeHeight = if (height <= 0) displayPoint.y else height
    return SmartSize(sizeWidth, sizeHeight)
}

/**
 * Returns the largest available PREVIEW size.
 **/
fun <T> getPreviewOutputSize(width: Int, height: Int, display: Display, characteristics: CameraCharacteristics,
                             targetClass: Class<T>, format: Int? = null): Size {
    // 获得屏幕的大小  若传递的宽和高不大于0则使用屏幕的宽和高
    val displaySize = getDisplaySmartSize(width = width, height = height, display = display)
    // getRealSize获得最大的宽和高 横屏时宽比高大

    // If image format is provided, use it to determine supported sizes; else use target class
    // 如果给目标参数传递了值，就使用所传递的值 , 否则使用目标类
    // 返回屏幕最接近的最大的预览大小
    /* 规定预览尺寸不能超过1920*1080 */
    val maxSize = if (displaySize.width < fallbackSize.width &&
        displaySize.height < fallbackSize.height) displaySize else fallbackSize
    // Throws NullPointerException if the camera reports no stream configuration map.
    val config = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)!!
    // These checks run only when assertions are enabled.
    if (format == null) assert(StreamConfigurationMap.isOutputSupportedFor(targetClass))
    else assert(config.isOutputSupportedFor(format))
    val allSize = if (format == null)
        config.getOutputSizes(targetClass) else config.getOutputSizes(format)
    // Sorted ascending by area, then reversed, so the first match is the largest fitting size;
    // first throws NoSuchElementException when nothing fits.
    return allSize.sortedBy { it.height * it.width }
            // Get available sizes and sort them by area from largest to smallest
        .map { SmartSize(it.width, it.height) }
        .reversed()
            // Look for the largest size whose resolution is within the limits
        .first { it.width <= maxSize.width && it.height <= maxSize.height }
    // 拍照显示的大小  只取第一个元素
    .toSize()
}
