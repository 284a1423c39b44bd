/*
 * Shows a full-screen prompt dialog with a title, a voucher count and a two-color message, and
 * passes its two button clicks to listeners the caller assigns. onViewCreated reads the arguments
 * first, so count is set before initView builds the message text. Both listeners are read only
 * when a button is clicked, so they can be assigned after the dialog is created, and a null
 * listener makes its button do nothing.
 */
package com.baijiahulian.maodou.dialog

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.baijiahulian.tvmaodou.R
import kotlinx.android.synthetic.main.fragment_picture_click_prompt_dialog.*

class PictureClickPromptFragment : BaseDialogFragment<BaseViewModel>() {
    // Called by the thinkTwice button; rightClickListener is called by startReadPicture.
    var leftClickListener: View.OnClickListener? = null
    var rightClickListener: View.OnClickListener? = null
    // Stays null when no arguments bundle is set, and then prints as "null". A missing key gives
    // 0.
    private var count: Int? = 0
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_picture_click_prompt_dialog,
            container,
            false
        )
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before initView, which formats its message from count.
        parseIntent()
        initListener()
        initView()
    }

    private fun parseIntent() {
        val title = arguments?.getString("title")
        count = arguments?.getInt("voucherCount")
        promptTitle.text = title
        readCouponCount.text = count.toString()
    }

    private fun initView() {
        // Fills the resource's two placeholders, so a count of 3 gives "3张" and "1张".
        var spanStr =
            resources.getString(R.string.picture_click_prompt_text).format(
                count.toString() + "张",
                "1张"
            )
        val spannable = SpannableString(spanStr)
        // The span offsets are fixed character positions. A shorter string makes setSpan throw,
        // which is caught here, so the text is still shown without that coloring.
        try {
            spannable.setSpan(
                ForegroundColorSpan(
                    resources.getColor(
                        com.google.zxing.R.color.color_F4573A
                    )
                ), 4, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannable.setSpan(
                ForegroundColorSpan(
                    resources.getColor(
                        com.google.zxing.R.color.color_32B957
                    )
                ), 15, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        promptTextView.text = spannable
    }

    private fun initListener() {
        startReadPicture.setOnClickListenerWithEffect {
            rightClickListener?.onClick(it)
        }
        thinkTwice.setOnClickListenerWithEffect {
            leftClickListener?.onClick(it)
        }

    }

    override fun needFullScreen(): Boolean {
        return true
    }


    companion object {

    }
}
