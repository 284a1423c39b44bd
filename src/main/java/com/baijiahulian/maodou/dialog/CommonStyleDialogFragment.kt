/*
 * Builds one reusable dialog whose picture, texts and buttons are chosen by a style string passed
 * in the fragment arguments. After the layout is inflated, onViewCreated clears the window
 * background and calls initData. initData reads the style and fills in the views for the matching
 * case. Each case calls showBottomBtn to pick either a single confirm button or a left/right pair.
 * showBottomBtn also wires their clicks to the listener's onMiddleClick, onLeftClick or
 * onRightClick and posts a focus request, so a remote or keypad can act on the dialog at once. The
 * listener field is read at click time, so it may be set before or after the dialog is shown.
 */
package com.baijiahulian.maodou.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.logging.FileLogger
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.baijiahulian.maodou.ResourceIds.ViewIds
import com.baijiahulian.maodou.widget.FontTextView
import com.baijiahulian.tvmaodou.R

/**
 * Dialog fragment with no view model logic of its own. The caller supplies the style through
 * arguments under STYLE and, optionally, message text under common_dialog_content, then registers
 * a BtnOnClickListener to react to the buttons.
 */
class CommonStyleDialogFragment : BaseDialogFragment<BaseViewModel>() {

    companion object {
        /**
         * Argument key for the style.
         */
        const val STYLE = "style"
        /**
         * Tag for the FileLogger line that records which style was read.
         */
        private const val TAG = "CommonStyleDialogFragment"
        /**
         * Values for the STYLE argument.
         */
        const val audio_permission = "audio_permission"
        const val camera_permission = "camera_permission"
        /**
         * Unlike its neighbours, this value is used in initData as a second argument key holding
         * message text for newtv_loginauth_fail_dialog, not as a style.
         */
        const val common_dialog_content = "common_dialog_content"
        const val exchange_success_dialog = "exchange_success_dialog"
        const val home_exit_dialog = "home_exit_dialog"
        const val newtv_all_unlock_course_switch_close = "newtv_all_unlock_course_switch_close"
        const val newtv_all_unlock_course_switch_open = "newtv_all_unlock_course_switch_open"
        const val newtv_auth_fail_dialog = "newtv_auth_fail_dialog"
        const val newtv_loginauth_fail_dialog = "newtv_loginauth_fail_dialog"
        const val newtv_radio_auth_fail_dialog = "newtv_radio_auth_fail_dialog"
        const val storage_permission = "storage_permission"
        const val upload_fail = "upload_fail"
    }

    /**
     * Style read from the arguments in initData. It is empty when there are no arguments or no
     * STYLE entry; that matches no case and leaves the layout as inflated.
     */
    private var uiStyle = ""

    /**
     * The click lambdas read this field when a click happens rather than capturing it when the
     * buttons are wired, so later changes take effect.
     */
    private var btnOnClickListener: BtnOnClickListener? = null

    /**
     * May be called before the dialog is shown or later. Passing null makes every button click a
     * no-op, because each lambda uses a safe call.
     */
    fun setBtnOnClickListener(listener: BtnOnClickListener?) {
        btnOnClickListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflated without attaching to the container; the views are filled in later by initData,
        // not here.
        val v = inflater.inflate(R.layout.fragment_common_style_dialog, container, false)
        return v
    }

    /**
     * With isMiddle true, only confirmBtn is shown and its click goes to onMiddleClick. With
     * false, leftBtn and rightBtn are shown, routed to onLeftClick and onRightClick. Uses
     * requireView, so it must run only while the fragment has a view.
     */
    private fun showBottomBtn(isMiddle: Boolean){
        if (isMiddle){
            //单个按钮
            requireView().findViewById<FontTextView>(ViewIds.confirmBtn).visibility = View.VISIBLE
            requireView().findViewById<FontTextView>(ViewIds.leftBtn).visibility = View.GONE
            requireView().findViewById<FontTextView>(ViewIds.rightBtn).visibility = View.GONE

            requireView().findViewById<FontTextView>(ViewIds.confirmBtn).setOnClickListenerWithEffect {
                btnOnClickListener?.onMiddleClick(it)
            }
            // Posted to the view's message queue so the focus request runs after the visibility
            // changes above have been applied; the same button is then handed to
            // resetGuideFocusView.
            requireView().findViewById<FontTextView>(ViewIds.confirmBtn).post {
                requireView().findViewById<FontTextView>(ViewIds.confirmBtn).requestFocus()
                resetGuideFocusView(requireView().findViewById<FontTextView>(ViewIds.confirmBtn))
            }
        }else{
            //两个按钮
            requireView().findViewById<FontTextView>(ViewIds.confirmBtn).visibility = View.GONE
            requireView().findViewById<FontTextView>(ViewIds.leftBtn).visibility = View.VISIBLE
            requireView().findViewById<FontTextView>(ViewIds.rightBtn).visibility = View.VISIBLE

            requireView().findViewById<FontTextView>(ViewIds.leftBtn).setOnClickListenerWithEffect {
                btnOnClickListener?.onLeftClick(it)
            }
            requireView().findViewById<FontTextView>(ViewIds.rightBtn).setOnClickListenerWithEffect {
                btnOnClickListener?.onRightClick(it)
            }
            // In the two-button layout the right button, not the left, receives the initial focus.
            requireView().findViewById<FontTextView>(ViewIds.rightBtn).post {
                requireView().findViewById<FontTextView>(ViewIds.rightBtn).requestFocus()
                resetGuideFocusView(requireView().findViewById<FontTextView>(ViewIds.rightBtn))
            }
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Clears the dialog window's background so only the layout's own drawables show around the
        // content.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Runs here because initData relies on requireView, which throws while the fragment has no
        // view.
        initData()
    }

    /**
     * Public, but it looks up views through requireView, so calling it before onViewCreated or
     * after onDestroyView throws IllegalStateException. Each branch first picks the button set,
     * then sets the top image and texts. Any view a branch does not touch keeps its text, colour
     * and visibility from the layout.
     */
    fun initData() {
        uiStyle = arguments?.getString(STYLE) ?: ""
        // Logged before matching, so a style that falls into the empty else branch still shows up
        // in the log.
        FileLogger.debug(TAG, "uiStyle:$uiStyle")
        when (uiStyle) {
            home_exit_dialog -> {
                // Along with upload_fail, this is one of only two styles that get the left/right
                // pair through showBottomBtn(false), and the only one of those two that labels
                // both buttons.
                showBottomBtn(false)
                requireView().findViewById<ImageView>(ViewIds.topImageView)
                    .setImageResource(R.drawable.common_dialog_top_bg)
                requireView().findViewById<FontTextView>(ViewIds.titleTextView).text =
                    getString(R.string.common_tip)
                requireView().findViewById<FontTextView>(ViewIds.contentTextView).text =
                    getString(R.string.exit_app)
                requireView().findViewById<FontTextView>(ViewIds.leftBtn).text =
                    getString(R.string.exit)
                requireView().findViewById<FontTextView>(ViewIds.rightBtn).text =
                    getString(R.string.common_think_again)
            }

            // The message comes from the common_dialog_content argument; if it is missing, a fixed
            // literal message is shown instead. The title is hidden, so only the message and a
            // single button remain.
            newtv_loginauth_fail_dialog -> {
                showBottomBtn(true)
                requireView().findViewById<ImageView>(ViewIds.topImageView)
                    .setImageResource(R.drawable.common_dialog_top_bg)
                requireView().findViewById<FontTextView>(ViewIds.titleTextView).visibility = View.GONE
                requireView().findViewById<FontTextView>(ViewIds.contentTextView).text =
                    arguments?.getString(common_dialog_content)?:"认证错误"
                requireView().findViewById<FontTextView>(ViewIds.confirmBtn).text =
                    getString(R.string.exit)
            }

            "exchange_success_dialog"->{
                showBottomBtn(true)
                requireView().findViewById<ImageView>(ViewIds.topImageView)
                    .setImageResource(R.drawable.common_dialog_top_success)
                requireView().findViewById<FontTextView>(ViewIds.titleTextView).text =
                    getString(R.string.exchange_success)
                requireView().findViewById<FontTextView>(ViewIds.contentTextView).text =
                    getString(R.string.exchange_success_sub)
                requireView().findViewById<FontTextView>(ViewIds.confirmBtn).text =
                    getString(R.string.radio_empty_btn)
                // Only the success and unlock-mode styles recolour the title; every other style
                // keeps the layout's title colour.
                requireView().findViewById<FontTextView>(ViewIds.titleTextView).setTextColor(resources.getColor(R.color.color_FF7247))
            }

            // Starts with showBottomBtn(true), which wires confirmBtn and posts focus for it, then
            // hides confirmBtn and wires the pair by hand. The posted runnables run in the order
            // queued. confirmBtn is already GONE when its request runs, so it cannot take focus,
            // and the right button's request runs last. The title text is set but then hidden.
            newtv_all_unlock_course_switch_open -> {
                showBottomBtn(true)
                requireView().findViewById<ImageView>(ViewIds.topImageView)
                    .setImageResource(R.drawable.common_dialog_top_success)
                requireView().findViewById<FontTextView>(ViewIds.titleTextView).text =
                    "提示"
                requireView().findViewById<FontTextView>(ViewIds.titleTextView).visibility = View.GONE
                requireView().findViewById<FontTextView>(ViewIds.contentTextView).text =
                    "「全解锁模式」开启后，将解锁所有古诗，需要自己控制学习的内容和节奏\n确定开启？"
                requireView().findViewById<FontTextView>(ViewIds.confirmBtn).visibility = View.GONE
                requireView().findViewById<FontTextView>(ViewIds.rightBtn).text =
                    "确定"
                requireView().findViewById<FontTextView>(ViewIds.leftBtn).text =
                    "取消"
                requireView().findViewById<FontTextView>(ViewIds.rightBtn).visibility = View.VISIBLE
                requireView().findViewById<FontTextView>(ViewIds.leftBtn).visibility = View.VISIBLE
                requireView().findViewById<FontTextView>(ViewIds.titleTextView).setTextColor(resources.getColor(R.color.color_FF7247))
                requireView().findViewById<FontTextView>(ViewIds.leftBtn).setOnClickListenerWithEffect {
                    btnOnClickListener?.onLeftClick(it)
                }
                requireView().findViewById<FontTextView>(ViewIds.rightBtn).setOnClickListenerWithEffect {
                    btnOnClickListener?.onRightClick(it)
                }
                requireView().findViewById<FontTextView>(ViewIds.rightBtn).post {
                    requireView().findViewById<FontTextView>(ViewIds.rightBtn).requestFocus()
                    resetGuideFocusView(requireView().findViewById<FontTextView>(ViewIds.rightBtn))
                }
            }

            // Same arrangement as the open case with a different message, except the focus is
            // posted to the left button. As a result the left button, not the right, is focused
            // first.
            newtv_all_unlock_course_switch_close -> {
                showBottomBtn(true)
                requireView().findViewById<ImageView>(ViewIds.topImageView)
                    .setImageResource(R.drawable.common_dialog_top_success)
                requireView().findViewById<FontTextView>(ViewIds.titleTextView).text =
                    "提示"
                requireView().findViewById<FontTextView>(ViewIds.titleTextView).visibility = View.GONE
                requireView().findViewById<FontTextView>(ViewIds.contentTextView).text =
                    "「全解锁模式」关闭后，已解锁的古诗将不会锁定，建议从最前面的古诗开始学习\n确定关闭？"
                requireView().findViewById<FontTextView>(ViewIds.confirmBtn).visibility = View.GONE
                requireView().findViewById<FontTextView>(ViewIds.rightBtn).text =
                    "确定"
                requireView().findViewById<FontTextView>(ViewIds.leftBtn).text =
                    "取消"
                requireView().findViewById<FontTextView>(ViewIds.rightBtn).visibility = View.VISIBLE
                requireView().findViewById<FontTextView>(ViewIds.leftBtn).visibility = View.VISIBLE
                requireView().findViewById<FontTextView>(ViewIds.titleTextView).setTextColor(resources.getColor(R.color.color_FF7247))
                requireView().findViewById<FontTextView>(ViewIds.leftBtn).setOnClickListenerWithEffect {
                    btnOnClickListener?.onLeftClick(it)
                }
                requireView().findViewById<FontTextView>(ViewIds.rightBtn).setOnClickListenerWithEffect {
                    btnOnClickListener?.onRightClick(it)
                }
                requireView().findViewById<FontTextView>(ViewIds.leftBtn).post {
                    requireView().findViewById<FontTextView>(ViewIds.leftBtn).requestFocus()
                    resetGuideFocusView(requireView().findViewById<FontTextView>(ViewIds.leftBtn))
                }
            }

            // The permission styles set no button text, so confirmBtn shows whatever text the
            // layout defines.
            audio_permission -> {
                showBottomBtn(true)
                requireView().findViewById<ImageView>(ViewIds.topImageView)
                    .setImageResource(R.drawable.permission_audio_top_bg)
                requireView().findViewById<FontTextView>(ViewIds.titleTextView).text =
                    getString(R.string.permission_record_denied)
                requireView().findViewById<FontTextView>(ViewIds.contentTextView).text =
                    getString(R.string.permission_record_setting)
            }

            // This and the radio variant share the image, title and message and differ only in the
            // confirm button's label.
            newtv_auth_fail_dialog -> {
                showBottomBtn(true)
                requireView().findViewById<ImageView>(ViewIds.topImageView)
                    .setImageResource(R.drawable.common_dialog_top_bg)
                requireView().findViewById<FontTextView>(ViewIds.titleTextView).text =
                    getString(R.string.common_tip)
                requireView().findViewById<FontTextView>(ViewIds.contentTextView).text =
                    getString(R.string.video_auth_failed)
                requireView().findViewById<FontTextView>(ViewIds.confirmBtn).text =
                    getString(R.string.next_session)
            }

            newtv_radio_auth_fail_dialog -> {
                showBottomBtn(true)
                requireView().findViewById<ImageView>(ViewIds.topImageView)
                    .setImageResource(R.drawable.common_dialog_top_bg)
                requireView().findViewById<FontTextView>(ViewIds.titleTextView).text =
                    getString(R.string.common_tip)
                requireView().findViewById<FontTextView>(ViewIds.contentTextView).text =
                    getString(R.string.video_auth_failed)
                requireView().findViewById<FontTextView>(ViewIds.confirmBtn).text =
                    getString(R.string.next_radio_song)
            }
            // Reuses the camera permission image, paired with storage-specific title and message.
            storage_permission -> {
                showBottomBtn(true)
                requireView().findViewById<ImageView>(ViewIds.topImageView)
                    .setImageResource(R.drawable.permission_camera_top_bg)
                requireView().findViewById<FontTextView>(ViewIds.titleTextView).text =
                    getString(R.string.permission_storage_denied)
                requireView().findViewById<FontTextView>(ViewIds.contentTextView).text =
                    getString(R.string.permission_storage_setting)
            }
            camera_permission -> {
                showBottomBtn(true)
                requireView().findViewById<ImageView>(ViewIds.topImageView)
                    .setImageResource(R.drawable.permission_camera_top_bg)
                requireView().findViewById<FontTextView>(ViewIds.titleTextView).text =
                    getString(R.string.permission_camera_denied)
                requireView().findViewById<FontTextView>(ViewIds.contentTextView).text =
                    getString(R.string.permission_camera_setting)
            }
            // Shows the left/right pair but sets no text on either button, so both keep their
            // layout text.
            upload_fail -> {
                showBottomBtn(false)
                requireView().findViewById<ImageView>(ViewIds.topImageView)
                    .setImageResource(R.drawable.works_upload_failed_top_bg)
                requireView().findViewById<FontTextView>(ViewIds.titleTextView).text =
                    getString(R.string.works_upload_failed)
                requireView().findViewById<FontTextView>(ViewIds.contentTextView).text =
                    getString(R.string.works_upload_tips)
            }
            else -> {
            }
        }

    }

    /**
     * Returns true for every style; the answer does not depend on uiStyle.
     */
    override fun needFullScreen(): Boolean {
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
