/*
 * Sets the rounded typeface once, at construction.
 */
package com.baijiahulian.maodou.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.baijiahulian.maodou.utils.getZHUNYUAN

/**
 * A TextView in the app's rounded font.
 */
open class FontTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        // isInEditMode is true in the layout preview, where the default typeface is kept instead.
        if (!isInEditMode) typeface = getZHUNYUAN()
    }
}
