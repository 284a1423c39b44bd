package com.baijiahulian.maodou.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.baijiahulian.tvmaodou.R
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseViewModel

/**
 * Asks to turn the app's notifications on, for the radio's controls in the notification bar
 * (/dialog/CheckPushDialog); the answer goes to the listener: true to open the settings.
 */
class CheckPushDialog : BaseDialogFragment<BaseViewModel>() {

    interface OnCheckListener {
        fun onCheck(isAgree: Boolean)
    }

    private var listener: OnCheckListener? = null

    fun setOnCheckListener(l: OnCheckListener) {
        listener = l
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_check_push, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.checkPushCancel).setOnClickListenerWithEffect { listener?.onCheck(false) }
        view.findViewById<View>(R.id.checkPushOk).apply {
            setOnClickListenerWithEffect { listener?.onCheck(true) }
            post { requestFocus() }
        }
    }
}
