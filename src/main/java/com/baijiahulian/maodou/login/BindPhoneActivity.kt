/*
 * Lets a signed-in user attach a phone number by SMS code, or skip that step. onCreate wires the
 * views, reports device info on a first visit when DeviceUtils allows it, and logs a browse event.
 * The code button validates the phone and calls sendMsgCode, which starts the countdown on server
 * code "0". The finish button validates both fields and calls bindPhone; on code "0" it stores the
 * phone, reports, posts BindPhoneSuccess on EventBus and calls goToHome. Every Rx subscription is
 * added to compositeDisposable.
 */
package com.baijiahulian.maodou.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.animation.addTo
import com.ixtavan.ei.common.animation.ioToMain
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.animation.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.http.HttpResponse
import com.ixtavan.ei.common.logging.FileLogger
import com.ixtavan.ei.common.logging.DisplayUtil.showToast
import com.ixtavan.ei.common.mvvm.BaseMvvmActivity
import com.ixtavan.ei.config.ConfigManager
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.common.ReportConstants
import com.baijiahulian.maodou.ui.SplashActivity
import com.baijiahulian.maodou.utils.DeviceUtils
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import com.baijiahulian.maodou.viewmodel.LoginViewModel
import com.baijiahulian.tvmaodou.R
import kotlinx.android.synthetic.main.activity_bind_phone.*
import me.jessyan.autosize.AutoSize
import org.greenrobot.eventbus.EventBus

open class BindPhoneActivity : BaseMvvmActivity<LoginViewModel>() {

    companion object {

        /**
         * onCreate reads the flag back under the same "is_first" key and falls back to false when
         * it is absent.
         */
        fun getIntent(context: Context, isFirst: Boolean) =
            Intent(context, BindPhoneActivity::class.java).putExtra("is_first", isFirst)
    }

    override fun getViewModelFactory(): ViewModelProvider.Factory? =
        ViewModelFactoryHolder.getFactory()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
        initListener()
        val isFirst = intent.getBooleanExtra("is_first", false)
        FileLogger.debug("BindPhoneActivity", "is first login $isFirst")
        // Device info is sent only on a first visit and only when DeviceUtils.isNeedReport agrees.
        if (isFirst && DeviceUtils.isNeedReport()) {
            reportPhoneInfo()
        }
        ReportConstants.report("browse_login_bind_mobile")
    }

    override fun getLayout(): Int = R.layout.activity_bind_phone

    private fun reportPhoneInfo() {
        FileLogger.debug("BindPhoneActivity", "phoneInfo : ${SplashActivity.phoneInfo}")
        // The success callback ignores the result, and an error is only written to the file log,
        // so a failed report never shows on screen.
        mViewModel.reportPhoneInfo(SplashActivity.phoneInfo)
            .ioToMain()
            .subscribe({}, { FileLogger.debug("BindPhoneActivity", "reportPhoneInfo error: ${it.message}") })
            .addTo(compositeDisposable)
    }

    private fun initView() {
        // Skip is shown only when appType2 is not 2 and userLevel is not 1; for example appType2 2
        // hides it whatever the level.
        judgeShowSkip(AuthManager.getInstance().appType2 != 2 && ConfigManager.getInstance().userLevel != 1)
    }

    /**
     * 显示或隐藏跳过按钮
     */
    private fun judgeShowSkip(isShow: Boolean) {
        if (isShow) {
            bindSkipButton.visibility = View.VISIBLE
        } else {
            bindSkipButton.visibility = View.GONE
        }
    }

    private fun initListener() {
        //跳过按钮
        bindSkipButton.setOnClickListenerWithoutEffect {
            ReportConstants.report("skip_login_bind_mobile")
            goToHome()
        }
        //获取验证码
        getVerificationCodeCountdown.setOnClickListenerWithEffect {
            // No request is made unless checkPhone passes; checkPhone toasts on failure.
            if (checkPhone()) {
                sendMsgCode(getPhoneNumber())
            }
        }
        //完成
        bindPhoneNumberFinish.setOnClickListenerWithEffect {
            // && short-circuits, so when the phone check fails only its toast shows and the code
            // field is not checked.
            if (checkPhone() && checkVerificationCode()) {
                bindPhone(getPhoneNumber(), getVerificationCode())
            }
        }
        // 清除
        phoneClear.setOnClickListenerWithoutEffect {
            inputPhoneNumberEditText.setText("")
        }
        inputPhoneNumberEditText.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The clear button is shown whenever the field still holds text.
                if (s.length > 0) {
                    // Visibility is written only when it changes, and INVISIBLE rather than GONE
                    // keeps the button's layout space.
                    if (phoneClear.visibility != View.VISIBLE) {
                        phoneClear.visibility = View.VISIBLE
                    }
                } else {
                    if (phoneClear.visibility == View.VISIBLE) {
                        phoneClear.visibility = View.INVISIBLE
                    }
                }
            }

            override fun afterTextChanged(s: Editable) {
            }
        })
    }

    private fun checkPhone(): Boolean {
        // Only the length is checked after trimming: " 13800138000 " trims to 11 characters and
        // passes, while inner spaces still count toward the length.
        val isValid = getPhoneNumber().length == 11
        // also hands back the same flag and shows the toast only as a side effect on false.
        return isValid.also { if (!it) showToast(getString(R.string.input_right_phone_number)) }
    }

    private fun checkVerificationCode() =
        getVerificationCode().isNotEmpty().also {
            if (!it) showToast(getString(R.string.input_verification_code))
        }

    private fun getPhoneNumber(): String {
        return inputPhoneNumberEditText.text.toString().trim()
    }

    private fun getVerificationCode(): String {
        return inputVerificationCodeEditText.text.toString().trim()
    }

    private fun sendMsgCode(phone: String) {
        // The code goes to the current uid; "0" starts the countdown on the button itself, any
        // other code shows the server message, and a network error shows a fixed toast.
        mViewModel.sendMsgCode(AuthManager.getInstance().uid, phone)
            .ioToMain()
            .subscribe({ response: HttpResponse<Any> ->
                when (response.code) {
                    "0" -> {
                        getVerificationCodeCountdown.start()
                    }
                    else -> {
                        showToast(response.msg)
                    }
                }
            }, {
                showToast("网路异常，请稍后重试")
                it.printStackTrace()
            })
            .addTo(compositeDisposable)
    }

    override fun onResume() {
        super.onResume()
        FileLogger.debug("BindPhoneActivity", "onResume")
        // Density is recomputed on each resume against a 375 design size; the false argument bases
        // it on height, not width.
        AutoSize.autoConvertDensity(this, 375f, false)
    }

    private fun bindPhone(phone: String, smsCode: String) {
        FileLogger.debug("BindPhoneActivity", "bindPhone")
        mViewModel.bindPhone(AuthManager.getInstance().uid, phone, smsCode, 1)
            .ioToMain()
            .subscribe({ response: HttpResponse<Any> ->
                when (response.code) {
                    "0" -> {
                        // The phone is stored before the event is posted and before finish, so a
                        // subscriber reading userInfo2 sees it; the safe call skips the store when
                        // userInfo2 is null.
                        AuthManager.getInstance().userInfo2?.phone = phone
                        report()
                        EventBus.getDefault().post(BindPhoneSuccess())
                        goToHome()
                    }
                    else -> {
                        showToast(response.msg)
                    }
                }
            }, {
                showToast("网路异常，请稍后重试")
                it.printStackTrace()
            })
            .addTo(compositeDisposable)
    }

    private fun report() {
        val report = hashMapOf<String, String>()
        // Tags the success report as coming from the login page.
        report["improve_information_method"] = "登录页"
        ReportConstants.report("bind_mobile_success", ReportConstants.toParams(report))
    }

    override fun onBackPressed() {
        // Back closes only this screen and does not route to home.
        finish()
    }

    private fun goToHome() {
        // An empty userName sends the user to level selection; otherwise appType2 2 opens the poem
        // home.
        if (TextUtils.isEmpty(ConfigManager.getInstance().userName)) {
            FileLogger.debug("BindPhoneActivity", "用户资料未填写")
            ARouter.getInstance().build("/ui/SelectLevelActivity")
                .navigation(this)
        } else {
            FileLogger.debug("BindPhoneActivity", "用户资料已填写")
            when {
                AuthManager.getInstance().appType2 == 2 -> {
                    ARouter.getInstance().build("/home/HomePoemActivity")
                        .navigation(this)
                }
                ConfigManager.getInstance().userId == 0 -> {
                }
                else -> {
                    ConfigManager.getInstance().userId
                }
            }
        }
        // finish runs on every branch, so this screen always leaves the back stack after routing.
        finish()
    }
}
