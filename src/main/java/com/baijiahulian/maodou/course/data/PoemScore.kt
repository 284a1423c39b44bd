package com.baijiahulian.maodou.course.data

import android.text.Spannable
import android.text.SpannableStringBuilder

/**
 * One line of a read poem and its score: the text carries the spans that mark wrongly read
 * characters, errorCount how many there were.
 */
data class PoemScore(var text: SpannableStringBuilder = SpannableStringBuilder(), var score: Int = 0) {
    var errorCount = 0

    fun toSpannable(): Spannable = text
}
