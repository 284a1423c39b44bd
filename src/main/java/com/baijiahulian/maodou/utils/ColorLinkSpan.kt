package com.baijiahulian.maodou.utils

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

/**
 * A link in the given colour; a click on it goes to listener.
 */
class ColorLinkSpan(private val color: Int, private val listener: OnUrlClickListener) : ClickableSpan() {

    override fun onClick(widget: View) {
        listener.onClick(widget)
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.color = color
    }
}
