/*
 * Shows a full-screen dialog with leave, think and close controls: the layout is inflated first,
 * then onViewCreated wires the clicks. Leave and think forward the clicked view to whatever
 * btnOnClickListener holds at click time, close only dismisses, and the think button is given
 * initial focus.
 */
package com.baijiahulian.maodou.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.logging.FileLogger
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.baijiahulian.maodou.ResourceIds
import com.baijiahulian.maodou.widget.FontTextView
import com.baijiahulian.tvmaodou.R

class StayAfterClassDialogFragment : BaseDialogFragment<BaseViewModel>() {

    /**
     * Read on each click, so it may be set before or after the view exists; while it is null,
     * leave and think clicks do nothing.
     */
    var btnOnClickListener: BtnOnClickListener? = null

    /**
     * With attachToRoot set to true, a non-null container receives the layout and is itself the
     * returned view, not the inflated root.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        //更改 boolean值后需要更改dialog大小
        return LayoutInflater.from(context).inflate(R.layout.fragment_stay_after_class_dialog, container, true)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        FileLogger.debug(TAG, "onViewCreated")
        initListener()
    }

    private fun initListener() {
        requireView().findViewById<FontTextView>(ResourceIds.ViewIds.leaveBtn).setOnClickListenerWithEffect {
            btnOnClickListener?.onLeftClick(it)
        }

        requireView().findViewById<ImageView>(ResourceIds.ViewIds.closeImageView).setOnClickListenerWithEffect {
            dismiss()
        }
        requireView().findViewById<FontTextView>(ResourceIds.ViewIds.thinkBtn).setOnClickListenerWithEffect {
            btnOnClickListener?.onRightClick(it)
        }

        // Posted so focus is requested on a later main-thread pass, once the view hierarchy is
        // attached, making think the default choice.
        requireView().findViewById<FontTextView>(ResourceIds.ViewIds.thinkBtn).post {
            requireView().findViewById<FontTextView>(ResourceIds.ViewIds.thinkBtn).requestFocus()
        }
    }


    //需要全屏的dialog设F为true
    override fun needFullScreen(): Boolean {
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    companion object {
        const val TAG = "StayAfterClassDialogFragment"
    }

}
