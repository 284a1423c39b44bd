/*
 * Confirmation dialog for deleting an account. Its cancel and confirm buttons report false or true
 * to a single listener. The caller registers that listener through setOnClickListener, and clicks
 * made while none is set do nothing. After creation, focus is moved onto the confirm button, and
 * that button is handed to the base class's guide reset. The dialog is not full screen and asks
 * for the guide on every focus change.
 */
package com.baijiahulian.maodou.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.baijiahulian.maodou.ResourceIds
import com.baijiahulian.maodou.widget.FontTextView
import com.baijiahulian.tvmaodou.R

class DeleteAccountDialog: BaseDialogFragment<BaseViewModel>() {

    /**
     * Null until setOnClickListener is called.
     */
    private var listener: DeleteAccountClickListener? = null

    interface DeleteAccountClickListener {
        // ok:true = 确定删除
        fun onClick(ok: Boolean)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return LayoutInflater.from(context)
            .inflate(R.layout.delete_account_dialog, container,true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    /**
     * Replaces any earlier listener, so only the last one set receives clicks.
     */
    fun setOnClickListener(l: DeleteAccountClickListener) {
        listener = l
    }

    private fun initView() {
        val cacelView = requireView().findViewById<FontTextView>(ResourceIds.ViewIds.cancel)
        // The listener is read at click time, so a listener registered after the view is built
        // still receives clicks.
        cacelView.setOnClickListenerWithEffect {
            listener?.onClick(ok = false)
        }

        val confirmView = requireView().findViewById<FontTextView>(ResourceIds.ViewIds.confirm)
        confirmView.setOnClickListenerWithEffect {
            listener?.onClick(ok = true)
        }
        // 聚焦确定按钮
        requireView().findViewById<FontTextView>(ResourceIds.ViewIds.confirm).post {
            requireView().findViewById<FontTextView>(ResourceIds.ViewIds.confirm).requestFocus()
            // The confirm button is passed to the base class's guide reset only after it has taken
            // focus.
            resetGuideFocusView(requireView().findViewById<FontTextView>(ResourceIds.ViewIds.confirm))
        }
    }

    /**
     * Answers true for every pair of focus views, including null ones.
     */
    override fun needShowGuideView(oldFocus: View?, newFocus: View?): Boolean {
        return true
    }

    /**
     * Answers false here, while CommonQRDialog answers true.
     */
    override fun needFullScreen(): Boolean {
        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
