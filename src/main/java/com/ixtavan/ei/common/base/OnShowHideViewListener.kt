package com.ixtavan.ei.common.base

import android.view.View

/**
 * Told when a state layout is shown or hidden; id is one of StateFrameLayout's LAYOUT_*_ID.
 */
interface OnShowHideViewListener {

    fun onShowView(view: View, id: Int)

    fun onHideView(view: View, id: Int)
}
