/*
 * Gives font constants that all currently resolve to Typeface.DEFAULT, plus pixel helpers based on
 * the application's display metrics.
 */
package com.baijiahulian.maodou.utils

import android.graphics.Typeface
import com.baijiahulian.maodou.MainApplication

val HYZHENGYUAN : Typeface = Typeface.DEFAULT
val KAITI : Typeface = Typeface.DEFAULT
val NOTOSANSHANS : Typeface = Typeface.DEFAULT
val YAHEI : Typeface = Typeface.DEFAULT
val ZHUNYUAN = Typeface.DEFAULT

public fun dp2px(dpValue : Float) : Int{
    val scale = MainApplication.instance.resources.displayMetrics.density
    // Adding 0.5 before truncation rounds to nearest: 10dp at density 2.75 gives 27.5 + 0.5, so
    // 28px.
    return (dpValue * scale + 0.5f).toInt()
}

public fun getScreenHeight() : Int{
    return MainApplication.instance.resources.displayMetrics.heightPixels
}
