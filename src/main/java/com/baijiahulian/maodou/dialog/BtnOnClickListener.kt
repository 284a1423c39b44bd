package com.baijiahulian.maodou.dialog

import android.view.View

/**
 * Receives the button clicks of a dialog. Every method does nothing by default, so a caller
 * overrides only the buttons its dialog shows.
 */
interface BtnOnClickListener {

    fun onLeftClick(v: View?) {
    }

    fun onRightClick(v: View?) {
    }

    fun onMiddleClick(v: View?) {
    }
}
