package com.ixtavan.ei.common.base

import android.content.Context
import android.view.View

/**
 * The parts of a screen's title bar; null where the screen has none.
 */
interface ITitleBar {
    fun getLeftView(context: Context): View?

    fun getMiddleView(context: Context): View?

    fun getRightView(context: Context): View?

    fun getTitle(context: Context): String?
}
