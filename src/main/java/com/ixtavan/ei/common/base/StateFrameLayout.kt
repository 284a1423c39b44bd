/*
 * Keeps several state views in one FrameLayout and shows one at a time while hiding the rest.
 * setStatusLayoutManager must run first. It adds the loading and content views at once and
 * registers them in layoutSparseArray. The empty-data, error and network-error ViewStubs are only
 * added as children, and each is inflated and registered on its first show call. Clicks on
 * inflated state views call the manager's onRetryListener or onNetworkListener.
 */
package com.ixtavan.ei.common.base

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.util.SparseArray
import android.view.InflateException
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.ixtavan.ei.common.animation.setOnClickListenerWithoutEffect
import com.growingio.android.sdk.autoburry.VdsAgent

/**
 * 多布局状态管理，在同一个布局中切换 loading、内容、空数据、错误与网络错误等状态。
 */
class StateFrameLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        /**
         * These are the keys in layoutSparseArray and the key passed to showHideViewListener
         * callbacks.
         */
        const val LAYOUT_LOADING_ID = 1
        const val LAYOUT_CONTENT_ID = 2
        const val LAYOUT_EMPTY_DATA_ID = 3
        const val LAYOUT_NETWORK_ERROR_ID = 4
        const val LAYOUT_ERROR_ID = 5

        /**
         * Shared by every instance. It is set true when adding the loading or content layout
         * throws InflateException, and reset by the next successful add.
         */
        var xmlError = false
    }

    /**
     * Set by setStatusLayoutManager. The stub-backed show methods read it before any view is
     * registered, so calling them earlier throws.
     */
    private lateinit var mStatusLayoutManager: StateLayoutManager
    /**
     * Holds only views that exist: loading and content from setup, the others once inflated. An
     * uninflated stub is never touched by showHideViewById.
     */
    private val layoutSparseArray = SparseArray<View>()

    val isLoading: Boolean
        get() = layoutSparseArray[LAYOUT_LOADING_ID]?.visibility == View.VISIBLE

    val isNetworkErrorShowing: Boolean
        get() = layoutSparseArray[LAYOUT_NETWORK_ERROR_ID]?.visibility == View.VISIBLE

    fun setStatusLayoutManager(statusLayoutManager: StateLayoutManager) {
        this.mStatusLayoutManager = statusLayoutManager
        addAllLayoutToRootLayout()
        // Runs after the views are added, so after setup the loading view is gone while content
        // keeps its own visibility.
        hideLoading()
    }

    /**
     * 添加所有的布局
     */
    private fun addAllLayoutToRootLayout() {
        // A resource id of 0 means no loading layout, so isLoading stays false and showLoading
        // does nothing.
        if (mStatusLayoutManager.loadingLayoutId != 0) {
            addLayoutResId(mStatusLayoutManager.loadingLayoutId, LAYOUT_LOADING_ID)
        }

        if (mStatusLayoutManager.contentLayoutId != 0) {
            addLayoutResId(mStatusLayoutManager.contentLayoutId, LAYOUT_CONTENT_ID)
        } else if (mStatusLayoutManager.contentView != null) {
            addLayoutView(mStatusLayoutManager.contentView!!, LAYOUT_CONTENT_ID)
        }
        // The stubs must sit inside this layout before inflateLayout runs, because
        // ViewStub.inflate replaces the stub within its parent.
        mStatusLayoutManager.emptyDataViewStub?.let {
            addView(it)
        }
        mStatusLayoutManager.errorViewStub?.let {
            addView(it)
        }
        mStatusLayoutManager.networkErrorViewStub?.let {
            addView(it)
        }
    }

    /**
     * 添加layout
     */
    private fun addLayoutResId(layoutResId: Int, id: Int) {

        try {
            // Inflated with no root and added with default FrameLayout params, so the view fills
            // this layout whatever its root layout_ attributes say.
            val layout = LayoutInflater.from(mStatusLayoutManager.context).inflate(layoutResId, null)
            if (id == LAYOUT_LOADING_ID) {
                // A null listener still makes the view clickable, so touches on the loading view
                // are consumed instead of reaching views beneath it.
                layout.setOnClickListener(null)
            }
            layoutSparseArray.put(id, layout)
            addView(layout)
            xmlError = false
        } catch (e: InflateException) {
            // The failed id is never registered, so later show calls for it do nothing.
            xmlError = true
            val activity = mStatusLayoutManager.context
            if (activity is Activity) {
                if (!activity.isDestroyed && !activity.isFinishing) {
                    activity.finish()
                }
            }
        }
    }

    /**
     * 添加layout
     */
    private fun addLayoutView(layoutView: ViewGroup, id: Int) {

        try {
            layoutSparseArray.put(id, layoutView)
            addView(layoutView)
            xmlError = false
        } catch (e: InflateException) {
            xmlError = true
            val activity = mStatusLayoutManager.context
            if (activity is Activity) {
                if (!activity.isDestroyed && !activity.isFinishing) {
                    activity.finish()
                }
            }
        }
    }

    fun showLoading() {

        if (layoutSparseArray[LAYOUT_LOADING_ID] != null) {
            showHideViewById(LAYOUT_LOADING_ID)
        }
    }

    /**
     * Returns true only when the loading view existed and was visible. It leaves other views alone
     * and calls no showHideViewListener.
     */
    fun hideLoading(): Boolean {
        var enableAction = false
        layoutSparseArray[LAYOUT_LOADING_ID]?.let { view ->
            if (view.visibility == View.VISIBLE) {
                view.visibility = View.GONE
                VdsAgent.onSetViewVisibility(view, View.GONE)
                enableAction = true
            }
        }
        return enableAction
    }

    fun showContent() {
        if (layoutSparseArray[LAYOUT_CONTENT_ID] != null) {
            showHideViewById(LAYOUT_CONTENT_ID)
        }
    }

    fun showNetWorkError() {
        // The first call inflates the network-error stub; without a stub nothing changes.
        if (inflateLayout(LAYOUT_NETWORK_ERROR_ID)) {
            showHideViewById(LAYOUT_NETWORK_ERROR_ID)
        }

    }

    fun hideNetworkError() {
        // Hides only this view, leaving the others as they are.
        layoutSparseArray[LAYOUT_NETWORK_ERROR_ID]?.let { view ->
            if (view.visibility != View.GONE) {
                view.visibility = View.GONE
                mStatusLayoutManager.showHideViewListener?.onHideView(view, LAYOUT_NETWORK_ERROR_ID)
            }
        }
    }

    fun showEmptyData() {
        if (inflateLayout(LAYOUT_EMPTY_DATA_ID)) {
            showHideViewById(LAYOUT_EMPTY_DATA_ID)
        }
    }

    fun showError() {
        if (inflateLayout(LAYOUT_ERROR_ID)) {
            showHideViewById(LAYOUT_ERROR_ID)
        }
    }

    /**
     * 展示与隐藏对应的状态布局
     */
    private fun showHideViewById(id: Int) {
        val size = layoutSparseArray.size()

        // Example: with loading (1) and content (2) registered, showContent sets 2 visible and
        // fires onShowView even if it already was. View 1 is set gone and fires onHideView only if
        // it wasn't gone already.
        for (i in 0 until size) {
            val key = layoutSparseArray.keyAt(i)
            val view = layoutSparseArray.valueAt(i)

            if (key == id) {
                view.visibility = View.VISIBLE
                VdsAgent.onSetViewVisibility(view, View.VISIBLE)
                mStatusLayoutManager.showHideViewListener?.onShowView(view, key)
            } else {
                if (view.visibility != View.GONE) {
                    view.visibility = View.GONE
                    VdsAgent.onSetViewVisibility(view, View.GONE)
                    mStatusLayoutManager.showHideViewListener?.onHideView(view, key)
                }
            }
        }
    }


    /**
     * 按需 inflate 对应的 ViewStub 并绑定点击事件
     */
    private fun inflateLayout(id: Int): Boolean {
        // The view is cached after the first inflate, because a ViewStub can be inflated only
        // once.
        if (layoutSparseArray[id] != null) {
            return true
        }

        when (id) {
            LAYOUT_EMPTY_DATA_ID -> {
                mStatusLayoutManager.emptyDataViewStub?.let {
                    val view = it.inflate()
                    view.setOnClickListenerWithoutEffect {
                        mStatusLayoutManager.onRetryListener?.onRetry()
                    }
                    layoutSparseArray.put(id, view)
                } ?: return false
            }
            LAYOUT_ERROR_ID -> {
                mStatusLayoutManager.errorViewStub?.let {
                    val view = it.inflate()
                    view.setOnClickListenerWithoutEffect {
                        mStatusLayoutManager.onRetryListener?.onRetry()
                    }
                    layoutSparseArray.put(id, view)
                } ?: return false
            }
            LAYOUT_NETWORK_ERROR_ID -> {
                mStatusLayoutManager.networkErrorViewStub?.let {
                    val view = it.inflate()
                    view.setOnClickListenerWithoutEffect {
                        mStatusLayoutManager.onNetworkListener?.onNetwork()
                    }
                    layoutSparseArray.put(id, view)
                } ?: return false
            }
        }
        return true
    }
}
