package com.baijiahulian.maodou.utils

/** Media helpers */
object MediaUtils {
    /** A time in milliseconds as mm:ss */
    fun formatTime(millis: Long): String {
        val seconds = millis.coerceAtLeast(0) / 1000
        return String.format("%02d:%02d", seconds / 60, seconds % 60)
    }
}
