package com.baijiahulian.maodou.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

/** The bar of time left to answer: a horizontal bar from 100 (full) down to 0 */
class CountDownProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                     defStyleAttr: Int = android.R.attr.progressBarStyleHorizontal) :
    ProgressBar(context, attrs, defStyleAttr) {

    init {
        isIndeterminate = false
        max = 100
    }
}
