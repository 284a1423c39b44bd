package com.camera.size

import android.util.Size

/** A width and height, as the preview-size choice compares them */
class SmartSize(val width: Int, val height: Int) {
    fun toSize() = Size(width, height)

    override fun toString() = "SmartSize(${width}x$height)"
}
