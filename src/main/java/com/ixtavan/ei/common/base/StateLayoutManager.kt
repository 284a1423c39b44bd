/*
 * Copies a Builder's settings into read-only fields, turns each nonzero network-error, error or
 * empty-data layout id into a ViewStub, and creates a full-size StateFrameLayout that is given
 * this manager. The show, hide and is methods forward straight to that frame, so the switching
 * between layers happens in StateFrameLayout. getRootLayout is the view that callers add to their
 * own container.
 */
package com.ixtavan.ei.common.base

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub

/**
 * Builds a screen's [StateFrameLayout]: the content, with loading, network-error, error and
 * empty-data layers over it, and switches between them. The builder takes each setting under the
 * names that its three callers use.
 */
class StateLayoutManager private constructor(builder: Builder) {
    val context: Context = builder.context
    val contentLayoutId = builder.contentLayoutId
    val contentView: ViewGroup? = builder.contentView
    val loadingLayoutId = builder.loadingLayoutId
    /**
     * stub uses context, so the context field must stay declared above these three.
     */
    val networkErrorViewStub = stub(builder.networkErrorLayoutId)
    val errorViewStub = stub(builder.errorLayoutId)
    val emptyDataViewStub = stub(builder.emptyDataLayoutId)
    val showHideViewListener = builder.showHideViewListener
    val onNetworkListener = builder.onNetworkListener
    val onRetryListener = builder.onRetryListener

    /**
     * Declared after every other field; Kotlin initialises properties in declaration order, so all
     * of them are set before setStatusLayoutManager hands this manager to the frame.
     */
    private val rootFrameLayout = StateFrameLayout(context).apply {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        setStatusLayoutManager(this@StateLayoutManager)
    }

    /**
     * Id 0 means the layer was not set and gives null. A ViewStub holds the layout id and inflates
     * that layout only when inflate is called on it.
     */
    private fun stub(layoutId: Int) = if (layoutId == 0) null else ViewStub(context, layoutId)

    fun getRootLayout(): View = rootFrameLayout

    fun showLoading() = rootFrameLayout.showLoading()

    fun hideLoading() = rootFrameLayout.hideLoading()

    fun isLoading() = rootFrameLayout.isLoading

    fun showContent() = rootFrameLayout.showContent()

    fun showNetworkError() = rootFrameLayout.showNetWorkError()

    fun isNetworkErrorShowing() = rootFrameLayout.isNetworkErrorShowing

    fun hideNetworkError() = rootFrameLayout.hideNetworkError()

    fun showError() = rootFrameLayout.showError()

    fun showEmptyData() = rootFrameLayout.showEmptyData()

    class Builder(val context: Context) {
        // For every layout id here, 0 means not set.
        var contentLayoutId = 0
        var contentView: ViewGroup? = null
        var loadingLayoutId = 0
        var networkErrorLayoutId = 0
        var errorLayoutId = 0
        var emptyDataLayoutId = 0
        var errorImageId = 0
        var errorTipsId = 0
        var emptyDataImageId = 0
        var emptyDataTipsId = 0
        var showHideViewListener: OnShowHideViewListener? = null
        var onNetworkListener: OnNetworkListener? = null
        var onRetryListener: OnRetryListener? = null

        // Each alias writes the same field, so the last call wins whichever name was used. Each
        // returns the builder for chaining.
        fun setLayout(id: Int) = apply { contentLayoutId = id }
        fun setContentLayout(id: Int) = setLayout(id)
        fun contentLayoutId(id: Int) = setLayout(id)
        fun setLayoutView(view: ViewGroup?) = apply { contentView = view }
        fun setLoadingLayout(id: Int) = apply { loadingLayoutId = id }
        fun loadingLayoutId(id: Int) = setLoadingLayout(id)
        fun setNetworkErrorLayout(id: Int) = apply { networkErrorLayoutId = id }
        fun networkErrorLayoutId(id: Int) = setNetworkErrorLayout(id)
        fun setErrorLayout(id: Int) = apply { errorLayoutId = id }
        fun errorLayoutId(id: Int) = setErrorLayout(id)
        fun setEmptyDataLayout(id: Int) = apply { emptyDataLayoutId = id }
        fun emptyDataLayoutId(id: Int) = setEmptyDataLayout(id)
        fun setErrorImageId(id: Int) = apply { errorImageId = id }
        fun setErrorImage(id: Int) = setErrorImageId(id)
        fun errorImageId(id: Int) = setErrorImageId(id)
        fun setErrorTipsId(id: Int) = apply { errorTipsId = id }
        fun setErrorTips(id: Int) = setErrorTipsId(id)
        fun errorTipsId(id: Int) = setErrorTipsId(id)
        fun setEmptyDataImageId(id: Int) = apply { emptyDataImageId = id }
        fun setEmptyDataImage(id: Int) = setEmptyDataImageId(id)
        fun emptyDataImageId(id: Int) = setEmptyDataImageId(id)
        fun setEmptyDataTipsId(id: Int) = apply { emptyDataTipsId = id }
        fun setEmptyDataTips(id: Int) = setEmptyDataTipsId(id)
        fun emptyDataTipsId(id: Int) = setEmptyDataTipsId(id)
        fun setOnShowHideViewListener(listener: OnShowHideViewListener) = apply { showHideViewListener = listener }
        fun setOnNetworkListener(listener: OnNetworkListener) = apply { onNetworkListener = listener }
        fun setOnRetryListener(listener: OnRetryListener) = apply { onRetryListener = listener }
        // Needs no setting at all; with nothing set, all three layer stubs are null.
        fun build() = StateLayoutManager(this)
    }

    companion object {
        /**
         * Same as calling Builder's constructor.
         */
        fun newBuilder(context: Context) = Builder(context)
    }
}
