/*
 * Shows a full-screen consent dialog for the user terms, privacy and child privacy documents.
 * onCreateView builds a transparent FrameLayout root. onViewCreated inflates the protocol card
 * into that root, builds a message containing three coloured link spans that each open a web page,
 * and wires two buttons. Agreeing stores privateProtocol2 = true in ConfigManager and dismisses
 * the dialog; exiting dismisses it and finishes the host activity. onActivityCreated recomputes
 * density for a 375-unit design width and logs screen metrics before and after the change.
 */
package com.baijiahulian.maodou.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.logging.FileLogger
import me.jessyan.autosize.utils.ScreenUtils
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.config.ConfigManager
import com.baijiahulian.maodou.ui.TermsActivity
import com.baijiahulian.maodou.ui.WebViewActivity
import com.baijiahulian.maodou.utils.ColorLinkSpan
import com.baijiahulian.maodou.utils.OnUrlClickListener
import com.baijiahulian.tvmaodou.R
import kotlinx.android.synthetic.main.dialog_private_protocol_dialog.*
import kotlinx.android.synthetic.main.dialog_private_protocol_dialog.view.*
import me.jessyan.autosize.AutoSizeCompat

class PrivateProtocolDialogFragment : BaseDialogFragment<BaseViewModel>() {

    companion object {
    }

    /**
     * Parent for the inflated card. It is set in onCreateView, so it is null before that call and
     * is read again in onViewCreated.
     */
    private var root: FrameLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FileLogger.debug("PrivateProtocolDialogFragment", " onCreate   H : " + ScreenUtils.getScreenHeight(requireContext()) + "  W: " + ScreenUtils.getScreenWidth(requireContext()) + "  d : " + requireActivity().resources.displayMetrics.density)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        FileLogger.debug("PrivateProtocolDialogFragment", " onCreateView   H : " + ScreenUtils.getScreenHeight(requireContext()) + "  W: " + ScreenUtils.getScreenWidth(requireContext()) + "  d : " + requireActivity().resources.displayMetrics.density)
        // The root is built in code with a transparent background, and the window background is
        // cleared too, so only the inflated card paints anything.
        root = FrameLayout(context)
        root?.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        root?.setBackgroundColor(Color.TRANSPARENT)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        FileLogger.debug("PrivateProtocolDialogFragment", " onActivityCreated 1  " +
                " H : " + ScreenUtils.getScreenHeight(requireContext()) + "  " +
                "W: " + ScreenUtils.getScreenWidth(requireContext()) + "  " +
                "d : " + requireActivity().resources.displayMetrics.density)

        // Rescales the display metrics of these resources so that 375 units span the screen, based
        // on width because the last argument is false. The logs around this call record the
        // density before and after.
        AutoSizeCompat.autoConvertDensity(resources, 375f, false)

        FileLogger.debug("PrivateProtocolDialogFragment", " onActivityCreated 2 " +
                " H : " + ScreenUtils.getScreenHeight(requireContext()) + "  " +
                "W: " + ScreenUtils.getScreenWidth(requireContext()) + "  " +
                "d : " + requireActivity().resources.displayMetrics.density)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        FileLogger.debug("PrivateProtocolDialogFragment", "H : " + ScreenUtils.getScreenHeight(requireContext()) + "  W: " + ScreenUtils.getScreenWidth(requireContext()) + "  d : " + requireActivity().resources.displayMetrics.density)

        // The layout is inflated with root for layout params but not attached yet. It is added
        // further down, after its text and link spans are set.
        val privateProtoView = LayoutInflater.from(requireActivity())
            .inflate(R.layout.dialog_private_protocol_dialog, root, false)
        privateProtoView.setBackgroundResource(R.drawable.shape_ffffff_20)

        // 定义用户协议文本
        val privateProto: CharSequence  = "《用户服务协议》"
        // The span covers the whole bracketed title, from 0 to its length. EXCLUSIVE_EXCLUSIVE
        // keeps text appended next to it in showInfo from joining the link.
        val ssUserProto = SpannableString(privateProto)
        val colorLink = requireActivity().resources.getColor(R.color.color_60C7F6)
        ssUserProto.setSpan(
            ColorLinkSpan(
                colorLink
            ,object : OnUrlClickListener {
                    override fun onClick(v: View) {
                        // Opens the user terms URL from TermsActivity in WebViewActivity. The
                        // other two spans follow the same pattern with the privacy and child
                        // policy URLs.
                        startActivity(WebViewActivity.getIntent(requireActivity(), TermsActivity.getUseTermsUrl()))
                    }
                }), 0, ssUserProto.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)


        val privacyUriStr: CharSequence  = "《个人信息保护政策》"
        val ssPrivacy = SpannableString(privacyUriStr)
        val colorLink2 = requireActivity().resources.getColor(R.color.color_60C7F6)
        ssPrivacy.setSpan(
            ColorLinkSpan(
                colorLink2
            ,object : OnUrlClickListener {
                    override fun onClick(v: View) {
                        startActivity(WebViewActivity.getIntent(requireActivity(), TermsActivity.getPrivacyPolicyUrl()))
                    }
                }), 0, ssPrivacy.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        val minorPrivateProto: CharSequence  = "《儿童隐私协议》"
        val ssMinorPrivateProto = SpannableString(minorPrivateProto)
        val colorLink3 = requireActivity().resources.getColor(R.color.color_60C7F6)
        ssMinorPrivateProto.setSpan(
            ColorLinkSpan(
                colorLink3
            ,object : OnUrlClickListener {
                    override fun onClick(v: View) {
                        startActivity(WebViewActivity.getIntent(requireActivity(), TermsActivity.getChildPolicyUrl()))
                    }
                }), 0, ssMinorPrivateProto.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // The append order fixes the sentence: a greeting, a blank line, then the user terms,
        // privacy and child privacy links joined by separators, then the closing text.
        val showInfo = SpannableStringBuilder()
        showInfo.append("欢迎您来到毛豆爱古诗！\n")
        showInfo.append("\n请您仔细阅读")
        showInfo.append(ssUserProto)
        showInfo.append("、")
        showInfo.append(ssPrivacy)
        showInfo.append("和")
        showInfo.append(ssMinorPrivateProto)
        showInfo.append("，我们将严格按照政策内容保护好您的个人信息，感谢您的信任。\n")
        privateProtoView.privateProtocolTv.text = showInfo
        // Without a movement method, taps on the spans in this TextView are not delivered, so the
        // links would only be coloured text.
        privateProtoView.privateProtocolTv.movementMethod = LinkMovementMethod()

        root?.addView(privateProtoView)

        // agreeBtn and exitBtn are looked up through the fragment's view, which is root. They are
        // found only because the card was added to root on the line above.
        agreeBtn.setOnClickListenerWithEffect {
            // The consent flag is written before dismiss, so it is stored even though the dialog
            // then closes.
            ConfigManager.getInstance().privateProtocol2 = true
            dismiss()
        }

        // Requesting focus in a post runs after the pending layout pass, so the agree button
        // starts focused once it is on screen.
        agreeBtn.post {
            agreeBtn.requestFocus()
        }

        // Exit leaves privateProtocol2 unchanged; it dismisses the dialog and then finishes the
        // host activity.
        exitBtn.setOnClickListenerWithEffect {
            dismiss()
            requireActivity().finish()
        }
    }

    /**
     * Returns true to the base class's full-screen hook.
     */
    override fun needFullScreen(): Boolean {
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
