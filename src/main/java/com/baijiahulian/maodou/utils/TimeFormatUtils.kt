package com.baijiahulian.maodou.utils

/** Times as a player shows them */
object TimeFormatUtils {

    /** Milliseconds as minutes and seconds, e.g. 75000 gives "01:15" */
    fun formatTime(millis: Long): String {
        val seconds = millis / 1000
        return String.format("%02d:%02d", seconds / 60, seconds % 60)
    }
}
