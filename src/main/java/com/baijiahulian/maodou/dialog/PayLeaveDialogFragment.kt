/*
 * Shows one question, whose text is the string resource the subclass passes to the constructor,
 * with confirm and cancel buttons. Each click reports to onPayResult with this dialog as the
 * argument; neither button dismisses the dialog, so the listener decides whether to close it or
 * act on it.
 */
package com.baijiahulian.maodou.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.fragment.app.DialogFragment
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.baijiahulian.maodou.ResourceIds
import com.baijiahulian.tvmaodou.R

/**
 * The pay page's question on the way out: [text], then buy now or leave.
 */
abstract class PayLeaveDialogFragment(@StringRes private val text: Int) : BaseDialogFragment<BaseViewModel>() {

    /**
     * Set by the caller before the buttons are used; while null, both clicks do nothing.
     */
    var onPayResult: OnButtonClickListener? = null

    interface OnButtonClickListener {
        fun buyAtNow(dialog: DialogFragment)
        fun cancel(dialog: DialogFragment)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_pay_leave_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.payLeaveText).setText(text)
        // The button ids come from ResourceIds.ViewIds rather than from R, so the layout must use
        // those ids.
        view.findViewById<View>(ResourceIds.ViewIds.confirm).setOnClickListenerWithEffect { onPayResult?.buyAtNow(this) }
        view.findViewById<View>(ResourceIds.ViewIds.cancel).setOnClickListenerWithEffect { onPayResult?.cancel(this) }
    }
}
