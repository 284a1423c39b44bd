/*
 * Callback that reports an activated item view with its right position and its adapter position.
 */
package com.baijiahulian.maodou.course.question

import android.view.View

interface OnItemClickListener {
    fun onItemClick(view: View,rightPosition: Int, clickPosition: Int)
}
