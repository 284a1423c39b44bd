/*
 * Dialog fragment base that wraps the subclass's getLayout content in a StateLayoutManager. The
 * manager also holds loading, network-error, error and empty-data layouts. onCreateView builds a
 * container via StatusLayoutCreator, then builds the manager and adds its root into that
 * container. Show/hide and retry callbacks from the manager are routed to open no-op hooks that
 * subclasses override. All four ITitleBar methods return null.
 */
package com.ixtavan.ei.common.mvvm

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.annotation.LayoutRes
import com.ixtavan.app.common.R
import com.ixtavan.ei.common.base.ITitleBar
import com.ixtavan.ei.common.base.OnNetworkListener
import com.ixtavan.ei.common.base.OnRetryListener
import com.ixtavan.ei.common.base.OnShowHideViewListener
import com.ixtavan.ei.common.base.StateLayoutManager
import com.ixtavan.ei.common.base.StatusLayoutCreator

/**
 * Dialog中包含网络错误等布局
 */
abstract class BaseNetworkDialogFragment<VM : BaseViewModel> : BaseDialogFragment<BaseViewModel>(), ITitleBar {

    /**
     * Null until onCreateView runs initStatusLayout; subclasses read it through
     * getMStatusLayoutManager.
     */
    private var statusLayoutManager: StateLayoutManager? = null

    @LayoutRes
    abstract fun getLayout(): Int

    protected fun getMStatusLayoutManager() = statusLayoutManager

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The cast below requires StatusLayoutCreator.create to return a LinearLayout, otherwise a
        // ClassCastException is thrown.
        val view = StatusLayoutCreator.create(inflater, this)
        // The manager is created here, so this call must come before its root layout is added
        // below.
        initStatusLayout()
        (view as LinearLayout).addView(statusLayoutManager?.getRootLayout())
        return view
    }

    /**
     * 初始化状态布局管理者
     */
    open fun initStatusLayout() {
        // An override replaces this whole setup, and the hooks below are then called only if the
        // override registers listeners that reach them.
        statusLayoutManager = StateLayoutManager.newBuilder(requireContext())
            .setContentLayout(getLayout())
            .setLoadingLayout(R.layout.library_layout_loading)
            .setNetworkErrorLayout(R.layout.library_layout_network_error)
            .setErrorLayout(R.layout.library_layout_error)
            .setErrorImage(R.id.errorImage)
            .setErrorTips(R.id.errorTips)
            .setEmptyDataLayout(R.layout.library_layout_empty_data)
            .setEmptyDataImage(R.id.emptyDataImage)
            .setEmptyDataTips(R.id.emptyDataTips)
            .setOnShowHideViewListener(object : OnShowHideViewListener {
                // Forwarded to the fragment's open hooks, so subclasses react to state changes
                // without touching the manager.
                override fun onShowView(view: View, id: Int) {
                    this@BaseNetworkDialogFragment.onShowView(view, id)
                }

                override fun onHideView(view: View, id: Int) {
                    this@BaseNetworkDialogFragment.onHideView(view, id)
                }

            })
            .setOnNetworkListener(object : OnNetworkListener {
                override fun onNetwork() {
                    this@BaseNetworkDialogFragment.onNetworkRetry()
                }
            })
            .setOnRetryListener(object : OnRetryListener {
                override fun onRetry() {
                    this@BaseNetworkDialogFragment.onRetry()
                }
            })
            .build()
    }

    /**
     * 当布局状态切换时调用，当view被显示时
     */
    open fun onShowView(view: View, id: Int) {}

    /**
     * 当布局状态切换时调用，当view被隐藏时
     */
    open fun onHideView(view: View, id: Int) {}

    /**
     * 网络视图点击重试
     */
    open fun onNetworkRetry() {}

    /**
     * 其他视图点击重试
     */
    open fun onRetry() {}

    /**
     * Null for every ITitleBar element, so no title bar content is supplied unless a subclass
     * overrides these.
     */
    override fun getTitle(context: Context): String? = null

    override fun getLeftView(context: Context): View? = null

    override fun getMiddleView(context: Context): View? = null

    override fun getRightView(context: Context): View? = null
}
