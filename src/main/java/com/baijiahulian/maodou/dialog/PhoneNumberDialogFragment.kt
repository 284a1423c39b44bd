/*
 * Shows a dialog where the signed-in user binds or changes a phone number with an SMS code. On
 * creation it reads its arguments, sets the title from the cached user phone, and wires the close,
 * send-code and finish buttons. Sending a code checks the number, then starts the countdown on
 * success. Finishing checks both fields and binds the phone. After a successful bind it updates
 * the cached phone, runs the callback and reports the event, then either dismisses or claims a
 * course and opens its page, based on the argument flags. Every request subscription is added to
 * mDisposable.
 */
package com.baijiahulian.maodou.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.common.animation.addTo
import com.ixtavan.ei.common.animation.ioToMain
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.logging.DisplayUtil
import com.ixtavan.ei.common.logging.FileLogger
import com.baijiahulian.maodou.ResourceIds
import com.baijiahulian.maodou.common.ReportConstants
import com.baijiahulian.maodou.data.vo.CanBuy
import com.baijiahulian.maodou.home.UnlockExperienceClassRefreshHomeEvent
import com.baijiahulian.maodou.ui.widgets.CountdownTextView
import com.baijiahulian.maodou.utils.StrUtil
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import com.baijiahulian.maodou.viewmodel.LoginViewModel
import com.baijiahulian.maodou.widget.FontTextView
import com.baijiahulian.tvmaodou.R
import org.greenrobot.eventbus.EventBus

class PhoneNumberDialogFragment: BaseDialogFragment<LoginViewModel>() {

    override fun getViewModelFactory(): ViewModelProvider.Factory? {
        return ViewModelFactoryHolder.getFactory()
    }

    companion object {
        const val TAG = "PhoneNumber"
        /**
         * Arguments key for the boolean read in parseIntent; callers set it to true to get the
         * course-claiming path after binding.
         */
        const val is_From_UnlockCourseTestDialogFragment = "is_From_UnlockCourseTestDialogFragment"
    }

    /**
     * Set only in parseIntent. It picks between claiming a course and a plain dismiss after
     * binding, and it sets the method value sent by report.
     */
    private var fromUnlockCourseTestDialogFragment = false
    /**
     * Optional; stays null unless setBindCallBack is called, and it is only invoked after a bind
     * returns code "0".
     */
    private var callBack: BindCallBack? = null
    /**
     * Stays a default CanBuy unless the arguments hold "can_buy_bean"; getCourse uses its id and
     * goToWebView uses its url and id.
     */
    private var canBuyModel: CanBuy = CanBuy()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_phone_number_dialog, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Clears the window background so only the inflated layout's own drawing shows around the
        // dialog.
        this.dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Runs before initListener so the flags are already set by the time any bind result reads
        // them.
        parseIntent()

        initView()
        initListener()
    }

    private fun parseIntent() {
        // Null only when there is no arguments bundle at all; in that case the field keeps its
        // false default.
        val fromUnlockCourseTestDialogFragment =
            arguments?.getBoolean(is_From_UnlockCourseTestDialogFragment, false)
        FileLogger.debug(TAG, "是否来自UnlockCourseTestDialogFragment：${fromUnlockCourseTestDialogFragment}")
        if (fromUnlockCourseTestDialogFragment != null) {
            this.fromUnlockCourseTestDialogFragment = fromUnlockCourseTestDialogFragment
        }
        // Any value stored under this key is cast to CanBuy; when the key is absent the default
        // model is kept.
        val canBuy = arguments?.getSerializable("can_buy_bean")
        if (canBuy != null) {
            canBuyModel = canBuy as CanBuy
        }
    }

    private fun initView() {
        val userPhoneNumber = AuthManager.getInstance().userInfo2?.phone
        // A null or empty cached phone gives the "bind" title; otherwise the dialog shows the
        // "change" title plus the masked current number.
        if (TextUtils.isEmpty(userPhoneNumber)) {
            requireView().findViewById<FontTextView>(ResourceIds.ViewIds.phoneNumberTitle).text =
                resources.getString(R.string.bind_phone_number)
        } else {
            requireView().findViewById<FontTextView>(ResourceIds.ViewIds.phoneNumberTitle).text =
                resources.getString(R.string.change_phone_number)

            // The masked number is written only when the label is not yet visible, so it is filled
            // in once and left as is after that. The phone is non-empty in this branch, so it is
            // not null here.
            if (requireView().findViewById<FontTextView>(ResourceIds.ViewIds.changePhoneNumber).visibility !=
                View.VISIBLE
            ) {
                requireView().findViewById<FontTextView>(ResourceIds.ViewIds.changePhoneNumber).visibility =
                    View.VISIBLE
                val hidePhoneNumber =
                    String.format(
                        resources.getString(R.string.current_phone_number),
                        StrUtil.hidePhoneNumber(userPhoneNumber!!)
                    )
                requireView().findViewById<FontTextView>(ResourceIds.ViewIds.changePhoneNumber)
                    .text = hidePhoneNumber
            }
        }
    }



    private fun initListener() {
        requireView().findViewById<ImageView>(ResourceIds.ViewIds.phoneNumberCloseBtn)
            .setOnClickListenerWithEffect {
                dismiss()
            }

        requireView().findViewById<CountdownTextView>(ResourceIds.ViewIds.verificationCodeCountdown)
            .setOnClickListenerWithEffect {
                // The code request is sent only after the trimmed number passes checkPhone.
                if (checkPhone()) {
                    sendMsgCode(getPhoneNumber())
                }
            }

        requireView().findViewById<FontTextView>(ResourceIds.ViewIds.phoneNumberFinish)
            .setOnClickListenerWithEffect {
                // The checks short-circuit: with a bad number only the phone toast shows, and the
                // code is not checked.
                if (checkPhone() && checkVerificationCode()) {
                    // 绑定手机号
                    bindPhone(getPhoneNumber(), getVerificationCode())
                }
            }
    }

    private fun checkPhone(): Boolean {
        val phoneNumber = getPhoneNumber()
        // Only the length of the trimmed text is checked. For example, "13800000000" (11 chars)
        // passes and "1380000000" (10) fails. Characters are not checked to be digits.
        val result = phoneNumber.length == 11
        if (!result) {
            DisplayUtil.showToast(getString(R.string.input_right_phone_number))
        }
        return result
    }

    private fun checkVerificationCode(): Boolean {
        val verificationCode = getVerificationCode()
        // Any code that is non-empty after trimming passes; its length and format are not checked.
        val result = verificationCode.isNotEmpty()
        if (!result) {
            DisplayUtil.showToast(getString(R.string.input_verification_code))
        }
        return result
    }

    private fun getPhoneNumber(): String {
        return requireView().findViewById<EditText>(ResourceIds.ViewIds.phoneNumberEditText).text.toString().trim()
    }

    private fun getVerificationCode(): String {
        return requireView().findViewById<EditText>(ResourceIds.ViewIds.verificationCodeEditText).text.toString().trim()
    }

    private fun sendMsgCode(phone: String) {
        // The countdown starts only when the response code is "0". Any other code toasts the
        // returned msg, and a thrown error toasts a generic network message.
        mViewModel.sendMsgCode(AuthManager.getInstance().getUid(), phone).ioToMain()
            .subscribe({
                if (it.code == "0") {
                    requireView().findViewById<CountdownTextView>(ResourceIds.ViewIds.verificationCodeCountdown).start()
                } else {
                    DisplayUtil.showToast(it.msg)
                }
            }, {
                DisplayUtil.showToast("网路异常，请稍后重试")
                it.printStackTrace()
            }).addTo(mDisposable)
    }

    private fun bindPhone(phone: String, smsCode: String) {
        // The SMS code is masked in the log, so only the call itself is recorded.
        FileLogger.debug(TAG, "bindPhone smsCode: ***")
        mViewModel.bindPhone(AuthManager.getInstance().getUid(), phone, smsCode, 1)
            .ioToMain()
            .subscribe({
                if (it.code == "0") {
                    // Updates the in-memory user, so a later initView shows the "change" title and
                    // the masked number.
                    AuthManager.getInstance().userInfo2?.phone = phone
                    callBack?.onSuccess()
                    DisplayUtil.showToast(getString(R.string.phone_bind_success))
                    report()
                    // The callback, toast and report all run before this branch, whichever way it
                    // goes.
                    if (fromUnlockCourseTestDialogFragment) {
                        getCourse()
                    } else {
                        dismiss()
                    }
                } else {
                    DisplayUtil.showToast(it.msg)
                }
            }, {
                DisplayUtil.showToast("网路异常，请稍后重试")
                it.printStackTrace()
            }).addTo(mDisposable)
    }

    private fun getCourse() {

        // Once the phone is bound, this claims the course for canBuyModel.id. The home refresh
        // event is posted whatever the result code, and every outcome, including a network error,
        // ends with action = 1 and dismiss().
        mViewModel.expRightsReceive(canBuyModel.id, 0)
            .ioToMain()
            .subscribe({
                EventBus.getDefault().post(UnlockExperienceClassRefreshHomeEvent())
                if (it.code == "0") {
                    FileLogger.debug("UnlockCourseTestDialogFragment", "领取成功")
                    goToWebView()
                } else {
                    DisplayUtil.showToast(it.msg)
                    FileLogger.debug("UnlockCourseTestDialogFragment", "领取失败")
                }
                action = 1
                dismiss()
            }, {
                DisplayUtil.showToast("网路异常，请稍后重试")
                FileLogger.debug("UnlockCourseTestDialogFragment", "领取失败")
                action = 1
                dismiss()
                it.printStackTrace()
            }).addTo(mDisposable)
    }

    private fun goToWebView() {
        var url = canBuyModel.url
        // Picks the separator so the source param joins an existing query. For example, with id 5,
        // "page" becomes "page?source=5" and "page?a=1" becomes "page?a=1&source=5".
        url = if (url.contains("?")) {
            "${url}&source=${canBuyModel.id}"
        } else {
            "${url}?source=${canBuyModel.id}"
        }
        FileLogger.debug(TAG, "跳转url:" + url)
        // Navigates with the host activity as context; getCourse dismisses this dialog straight
        // after this returns.
        ARouter.getInstance().build("/ui/verticalscreenwebview")
            .withString("url", url)
            .navigation(requireActivity())
    }

    private fun report() {
        val params: MutableMap<String, String> = HashMap()
        // The method label follows the flag from the arguments: the course-claim popup path or the
        // settings page.
        params["improve_information_method"] = if (fromUnlockCourseTestDialogFragment)  "领课弹窗" else "设置页"

        ReportConstants.track(
                    "bind_mobile_success",
                    ReportConstants.getParams(params)
                )
    }

    /**
     * Keeps a reference to the given callback; calling it again replaces the earlier one.
     */
    fun setBindCallBack(callBack: BindCallBack) {
        this.callBack = callBack
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface BindCallBack {
        /**
         * Called once for each bind that returns code "0", before the success toast and before the
         * dialog closes or claims a course.
         */
        fun onSuccess()
    }
}
