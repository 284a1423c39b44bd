package com.ixtavan.ei.common.base

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment

/**
 * The container a fragment's state layout is added to: a full-size vertical LinearLayout.
 */
object StatusLayoutCreator {

    fun create(inflater: LayoutInflater, owner: Fragment): View {
        return LinearLayout(inflater.context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }
}
