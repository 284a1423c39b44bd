package com.ixtavan.ei.common.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** A focusable item of a TV list: it takes the D-pad's focus and OK as a click */
class TVFocusItemFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        FrameLayout(context, attrs, defStyleAttr) {
    init {
        isFocusable = true
        isClickable = true
    }
}
