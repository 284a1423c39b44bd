/*
 * Builds each fragment's view by wrapping the subclass's content layout in a StateLayoutManager
 * that also holds loading, network-error, error and empty-data layouts, then adds the manager's
 * root layout to the LinearLayout returned by StatusLayoutCreator. onCreateView calls
 * initStatusLayout before adding that root. The manager's show/hide, network and retry callbacks
 * are forwarded to open no-op hooks that subclasses override. Title-bar parts default to null.
 */
package com.ixtavan.ei.common.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import com.ixtavan.ei.common.res.SoundResources

abstract class BaseFragment : Fragment(), ITitleBar {


    /**
     * Assigned by initStatusLayout during onCreateView, so it stays null until the view is first
     * created.
     */
    protected var mStatusLayoutManager: StateLayoutManager? = null

    @LayoutRes
    abstract fun getLayout(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val frameLayout = StatusLayoutCreator.create(inflater, this)
        // Has to run before addView, because the root layout being added comes from the manager
        // this call builds.
        initStatusLayout()
        (frameLayout as LinearLayout).addView(mStatusLayoutManager?.getRootLayout())
        return frameLayout
    }

    /**
     * Subclasses overriding this must still assign mStatusLayoutManager, since onCreateView reads
     * its root layout right after.
     */
    open fun initStatusLayout() {

        mStatusLayoutManager = StateLayoutManager.newBuilder(requireContext())
            .contentLayoutId(getLayout())
            .loadingLayoutId(SoundResources.Layout.library_layout_loading)
            .networkErrorLayoutId(SoundResources.Layout.library_layout_network_error)
            .errorLayoutId(SoundResources.Layout.library_layout_error)
            .errorImageId(SoundResources.Id.errorImage)
            .errorTipsId(SoundResources.Id.errorTips)
            .emptyDataLayoutId(SoundResources.Layout.library_layout_empty_data)
            .emptyDataImageId(SoundResources.Id.emptyDataImage)
            .emptyDataTipsId(SoundResources.Id.emptyDataTips)
            .setOnShowHideViewListener(object : OnShowHideViewListener {
                override fun onShowView(view: View, id: Int) {
                    // The qualified this is needed because the listener declares its own
                    // onShowView with the same signature, so an unqualified call would recurse
                    // into itself.
                    this@BaseFragment.onShowView(view, id)
                }

                override fun onHideView(view: View, id: Int) {
                    this@BaseFragment.onHideView(view, id)
                }

            })
            .setOnNetworkListener(object : OnNetworkListener {
                override fun onNetwork() {
                    // Network errors reach onNetworkRetry, kept apart from the generic retry hook
                    // below.
                    onNetworkRetry()
                }

            })
            .setOnRetryListener(object : OnRetryListener {
                override fun onRetry() {
                    this@BaseFragment.onRetry()
                }

            })
            .build()
    }

    /**
     * StatusLayout
     */
    open fun onShowView(view: View, id: Int) {

    }

    open fun onHideView(view: View, id: Int) {

    }

    /**
     * 网络回调
     */
    open fun onNetworkRetry() {

    }

    open fun onRetry() {
    }

    /**
     * Subclasses override only the title-bar parts they supply.
     */
    override fun getLeftView(context: Context): View? {
        return null
    }

    override fun getMiddleView(context: Context): View? {
        return null
    }

    override fun getRightView(context: Context): View? {
        return null
    }

    override fun getTitle(context: Context): String? {
        return null
    }

}
