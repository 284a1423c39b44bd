/*
 * Callback with one onClick method that receives the clicked View.
 */
package com.baijiahulian.maodou.utils

import android.view.View

interface OnUrlClickListener {
    fun onClick(view: View)
}
