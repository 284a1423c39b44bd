package com.ixtavan.ei.common.widget

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout

/** A list row that takes the TV remote's focus as one item */
class TVFocusItemConstraintLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ConstraintLayout(context, attrs) {

    init {
        isFocusable = true
    }
}
