/*
 * Watches global layout passes of the activity's content view to tell when the soft keyboard opens
 * or closes. Each pass measures the window's visible frame and compares the hidden part of the
 * root view with a quarter of its height. On show, it can shrink the content child's height and
 * reports the covered height. On hide, it can restore the given content height and reports onHide.
 * Fields shared between passes keep each callback from firing again for the same state.
 */
package com.baijiahulian.maodou.utils

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver.OnGlobalLayoutListener
import android.widget.FrameLayout

/**
 * 解决键盘遮挡问题
 */
class KeyboardManager private constructor(
        activity: Activity,
        private val statusHeight: Int,
        private val navigationHeight: Int,
        private val contentHeight: Int,
        private val keyboardListener: OnSoftKeyboardListener,
        private val needResize: Boolean
) {
    /**
     * Visible height from the last handled pass; a pass with the same visible height is skipped.
     */
    private var usableHeightPrevious: Int = 0
    private var childOfContent: View? = null
    private var frameLayoutParams: FrameLayout.LayoutParams? = null

    /**
     * Last covered height passed to onShow; it is reset to 0 on hide, so a later show always
     * reports again.
     */
    private var heightDifference: Int = 0
    /**
     * Starts true so that a first pass with no keyboard does not call onHide.
     */
    private var hasHide: Boolean = true

    init {
        val content = activity.findViewById<View>(android.R.id.content) as FrameLayout
        if (content != null) {
            childOfContent = content.getChildAt(0)
            // The listener lambda holds this instance, which keeps the manager alive for as long
            // as the view tree stays registered.
            childOfContent!!.viewTreeObserver.addOnGlobalLayoutListener(OnGlobalLayoutListener { this.possiblyResizeChildOfContent() })
            frameLayoutParams = childOfContent!!.layoutParams as FrameLayout.LayoutParams
        }
    }

    private fun possiblyResizeChildOfContent() {
        val usableHeightNow = computeUsableHeight()
        if (usableHeightNow != usableHeightPrevious) {
            val rootView = childOfContent!!.rootView
            // Root height minus the visible frame and the system bars, e.g. root 2000, visible
            // 1100, status 60, navigation 0 gives 840.
            val heightDifference = rootView.height - usableHeightNow - statusHeight - navigationHeight
            // The threshold is a quarter of the root height: 840 > 500, so that layout counts as
            // the keyboard being shown.
            val showSoftKeyboard = heightDifference > rootView.height / 4
            // keyboard probably just became visible
            if (showSoftKeyboard) {
                if (needResize) {
                    // With the numbers above the child becomes 2000 - 840 + 60 = 1220 pixels tall.
                    frameLayoutParams!!.height = rootView.height - heightDifference + statusHeight
                }
                if (keyboardListener != null && this.heightDifference != heightDifference) {
                    this.heightDifference = heightDifference
                    keyboardListener.onShow(heightDifference)
                }
                hasHide = false
            } else {// keyboard probably just became hidden
                this.heightDifference = 0
                if (keyboardListener != null && !hasHide) {
                    keyboardListener.onHide()
                }
                if (needResize) {
                    frameLayoutParams!!.height = contentHeight
                }
                hasHide = true
            }
            // usableHeightPrevious only advances here, so without resizing it stays 0 and every
            // pass is evaluated; the heightDifference and hasHide checks then limit repeated
            // callbacks.
            if (needResize) {
                childOfContent!!.requestLayout()
                usableHeightPrevious = usableHeightNow
            }
        }
    }

    private fun computeUsableHeight(): Int {
        val r = Rect()
        childOfContent!!.getWindowVisibleDisplayFrame(r)
        return r.bottom - r.top
    }

    interface OnSoftKeyboardListener {
        fun onShow(height: Int)

        fun onHide()
    }

    companion object {
        /**
         * 构造函数
         *
         * @param activity        Activity
         * @param statusHeight    状态栏高度（适配全面屏）
         * @param navigationHeight 底部虚拟按键高度（适配全面屏）
         * @param contentViewHeight 内容高度
         * @param listener   键盘变化监听
         * @param needResize      是否需要改变滚动视图的高度
         */
        fun assistActivity(
                activity: Activity,
                statusHeight: Int,
                navigationHeight: Int,
                contentViewHeight: Int,
                listener: OnSoftKeyboardListener,
                needResize: Boolean
        ) {
            // The instance is not kept here; it lives on through the layout listener registered in
            // init.
            KeyboardManager(activity, statusHeight, navigationHeight, contentViewHeight, listener, needResize)
        }

    }
}
