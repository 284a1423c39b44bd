/*
 * Shows a QR code bitmap in a dialog. The image comes from the "bitmap" argument at creation and
 * is replaced whenever a RefreshBitmap event arrives on the default EventBus. The fragment
 * registers on the bus in onViewCreated and unregisters in onDestroy. A ShowRefreshTextView event
 * shows or hides the timeout tip. Clicking that tip posts a TermsActivity.TermsEvent, and the
 * close button dismisses the dialog.
 */
package com.baijiahulian.maodou.dialog

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.logging.FileLogger
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.baijiahulian.maodou.ResourceIds
import com.baijiahulian.maodou.ui.TermsActivity
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import com.baijiahulian.maodou.viewmodel.LoginViewModel
import com.baijiahulian.tvmaodou.R
import com.growingio.android.sdk.autoburry.VdsAgent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class WeiXinScanDialogFragment :
    BaseDialogFragment<LoginViewModel>() {

    /**
     * Filled in initView; if the layout has no timeoutTip view, the show/hide events and the click
     * handler do nothing.
     */
    private var timeoutTipRel: TextView? = null

    override fun getViewModelFactory(): ViewModelProvider.Factory {
        return ViewModelFactoryHolder.getFactory()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_wei_xin_scan_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
        // A transparent window background leaves only the inflated layout visible.
        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        // initView must run first, because initListener attaches its handler to timeoutTipRel,
        // which initView fills.
        initView()
        initListener()
    }

    private fun initView() {
        timeoutTipRel = view?.findViewById(R.id.timeoutTip)
        FileLogger.debug(TAG, "timeoutTipRel:$timeoutTipRel")
        // A missing argument or key leaves this null, and setImageBitmap(null) shows no image.
        val qrImgBitmap = arguments?.getParcelable("bitmap") as Bitmap?
        requireView().findViewById<ImageView>(ResourceIds.ViewIds.wxScanImg)
            .setImageBitmap(qrImgBitmap)
    }

    @Subscribe
    fun refreshBitmap(refresh: RefreshBitmap) {
        // events may be delivered off the main thread
        requireActivity().runOnUiThread {
            requireView().findViewById<ImageView>(ResourceIds.ViewIds.wxScanImg)
                .setImageBitmap(refresh.bitmap)
        }
    }

    @Subscribe
    fun showRefreshTextView(show: ShowRefreshTextView) {
        requireActivity().runOnUiThread {
            // Hiding uses GONE rather than INVISIBLE, so the tip takes no layout space.
            if (show.isShow) {
                timeoutTipRel?.let {
                    it.visibility = View.VISIBLE
                    // Each visibility change is also reported to VdsAgent.
                    VdsAgent.onSetViewVisibility(it, View.VISIBLE)
                }
            } else {
                timeoutTipRel?.let {
                    it.visibility = View.GONE
                    VdsAgent.onSetViewVisibility(it, View.GONE)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the register call in onViewCreated, so the bus stops delivering events to this
        // fragment.
        EventBus.getDefault().unregister(this)
    }

    private fun initListener() {
        val closeBtn = requireView().findViewById<ImageView>(ResourceIds.ViewIds.closeBtn)
        closeBtn.setOnClickListenerWithEffect {
            dismiss()
        }
        timeoutTipRel?.setOnClickListenerWithEffect {
            FileLogger.debug(TAG, "timeoutTipRel")
            // Clicking the tip only posts the event and leaves the dialog open.
            EventBus.getDefault().post(TermsActivity.TermsEvent())
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Tag for this fragment's FileLogger debug lines.
         */
        const val TAG = "WeiXinScanDialogFragment"
    }

}
