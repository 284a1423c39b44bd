/*
 * Builds a toast whose text comes from the inflated toast_custom layout and shows it, optionally
 * with a custom gravity; each instance wraps one Toast and shows it through show().
 */
package com.ixtavan.ei.common.widget

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import com.ixtavan.ei.common.res.R
import com.ixtavan.ei.common.logging.DisplayUtil
import com.growingio.android.sdk.autoburry.VdsAgent

/**
 * 自定义Toast
 *
 * @param duration see [Toast#LENGTH_SHORT] [Toast#LENGTH_LONG]
 * @param gravity see [Toast]
 */
class CustomToast(context: Context, message: String, duration: Int = Toast.LENGTH_SHORT, gravity: Int = Gravity.CENTER) {
    private val toast: Toast = Toast(context)
    private val textView: TextView

    init {
        // Any failure in the reflective call is printed and ignored, so the toast is still built,
        // just without FLAG_LAYOUT_IN_SCREEN.
        try {
            // 通过反射取得Toast的窗口参数，使其布局在整个屏幕内
            val mWindowParams = toast.javaClass.getMethod("getWindowParams").invoke(toast) as WindowManager.LayoutParams
            mWindowParams.flags = mWindowParams.flags or WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        toast.duration = duration
        val view = View.inflate(context, R.layout.toast_custom, null)
        textView = view.findViewById<TextView>(R.id.tv_prompt)
        textView.text = message

        toast.view = view
        // Only Gravity.TOP gets a vertical offset of dp2px(10f); for example, CENTER or BOTTOM use
        // a y offset of 0.
        toast.setGravity(gravity, 0, if (gravity == Gravity.TOP) DisplayUtil.dp2px(10f) else 0)
    }

    fun show() {
        // Only a NullPointerException is caught here; any other exception from show() propagates
        // to the caller.
        try {
            toast.show()
            VdsAgent.showToast(toast)
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }
}
