package com.baijiahulian.maodou.ui.interfaces

import android.view.View

/**
 * Week and in-week position together locate one item, and the data argument is non-null.
 */
interface OnMapItemClickListener {
    /**
     * item被点击
     * @param clickedView 被点击的及个subView都可能是dialog item 本身
     * @param weekPosition  item 的周
     * @param clickPositionInWeek  item 在一周内的位置
     * @param any          对应位置的数据
     */
    fun onItemClick(clickedView: View, weekPosition: Int, clickPositionInWeek: Int, any: Any)
}
