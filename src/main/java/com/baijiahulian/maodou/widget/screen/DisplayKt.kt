/*
 * Reads screen width and density from the held application, giving 0 when it is unavailable; the
 * named typefaces are all the default typeface.
 */
package com.baijiahulian.maodou.widget.screen

import android.graphics.Typeface
import com.baijiahulian.maodou.widget.app.ApplicationHolder

fun getScreenWidth(): Int {
    return ApplicationHolder.holder.application?.resources?.displayMetrics?.widthPixels ?: 0
}

fun dp2px(dpValue: Float): Int {
    val density = ApplicationHolder.holder.application?.resources?.displayMetrics?.density ?: 0f
    // Adding 0.5 rounds positive results to the nearest pixel: density 1.5 and 25 dp give 37.5 +
    // 0.5, so 38 px.
    return (density * dpValue + 0.5f).toInt()
}

val ZHUNYUAN = Typeface.DEFAULT

val FZY3JW = Typeface.DEFAULT

val YAHEI = Typeface.DEFAULT

val KAITI = Typeface.DEFAULT

val NOTOSANSHANS = Typeface.DEFAULT

val HYZHENGYUAN = Typeface.DEFAULT
