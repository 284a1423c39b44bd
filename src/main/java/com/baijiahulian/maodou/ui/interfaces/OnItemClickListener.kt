package com.baijiahulian.maodou.ui.interfaces

import android.view.View

/**
 * The data argument is non-null, so a click can only be reported for a position that has data.
 */
interface OnItemClickListener {
    /**
     * item被点击
     * @param clickedView 被点击的及个subView都可能是dialog item 本身
     * @param position  item 的位置
     * @param any          对应位置的数据
     */
    fun onItemClick(clickedView: View, position: Int, any: Any)
}
