/*
 * Callback fired when a dialog closes, passing an action code and the dialog.
 */
package com.ixtavan.ei.common.mvvm

import android.content.DialogInterface

fun interface DialogFragmentDismissListener {

    /**
     * 对话框弹框关闭时回调
     * @param action 关闭时的操作
     */
    fun onDismiss(action: Int, dialog: DialogInterface)
}
