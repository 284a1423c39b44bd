package com.baijiahulian.maodou.ui

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.animation.addTo
import com.ixtavan.ei.common.animation.ioToMain
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.logging.FileLogger
import com.ixtavan.ei.common.mvvm.BaseMvvmActivity
import com.ixtavan.ei.common.http.CommonParams
import com.ixtavan.ei.config.ConfigManager
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.TVQRLoginStateInfo
import com.ixtavan.ei.user.UserInfo
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import com.baijiahulian.maodou.viewmodel.LoginViewModel
import com.baijiahulian.tvmaodou.R
import com.google.zxing.util.QrCodeGenerator
import kotlinx.android.synthetic.main.activity_tv_login.*
import me.jessyan.autosize.utils.AutoSizeUtils

/**
 * The TV's sign-in: a QR code that the phone app scans and confirms. The screen asks after the
 * code every few seconds; a confirmed sign-in stores the token and the account and goes on to
 * binding a phone or to home, and an expired code is replaced by a new one.
 */
class TVLoginActivity : BaseMvvmActivity<LoginViewModel>() {

    companion object {
        const val TAG = "TVLoginActivity"

        /** How long the screen waits between two questions after the code */
        const val POLL_INTERVAL_MILLIS = 3000L
    }

    private val handler = Handler(Looper.getMainLooper())
    private val pollTask = Runnable { pollLoginState() }

    // The code shown now; the state is asked for this one
    private var uuid = ""

    override fun getLayout(): Int = R.layout.activity_tv_login

    override fun getViewModelFactory(): ViewModelProvider.Factory? = ViewModelFactoryHolder.getFactory()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FileLogger.debug(TAG, "onCreate")
        tvLoginRefresh.setOnClickListenerWithEffect { requestQRCode() }
        tvLoginRefresh.requestFocus()
        requestQRCode()
    }

    override fun onDestroy() {
        handler.removeCallbacks(pollTask)
        super.onDestroy()
    }

    /**
     * Fetches a new code and shows it. Asking after the old one stops first.
     */
    private fun requestQRCode() {
        handler.removeCallbacks(pollTask)
        tvLoginTips.setText(R.string.tv_login_tips_scan)
        mViewModel.requestLoginQRInfo()
            ?.ioToMain()
            ?.subscribe({
                FileLogger.debug(TAG, "QR code ${it.uuid}")
                uuid = it.uuid
                val size = AutoSizeUtils.dp2px(this, 160f)
                tvLoginQrImage.setImageBitmap(QrCodeGenerator.getQrCodeImage(it.url, size, size))
                handler.postDelayed(pollTask, POLL_INTERVAL_MILLIS)
            }, {
                FileLogger.debug(TAG, "requestLoginQRInfo error ${it.message}")
                tvLoginTips.setText(R.string.tv_login_tips_failed)
            })
            ?.addTo(mDisposable)
    }

    private fun pollLoginState() {
        mViewModel.reqeustTVLoginState(uuid)
            ?.ioToMain()
            ?.subscribe({
                FileLogger.debug(TAG, "login state of $uuid: ${it.status}")
                when (it.status) {
                    TVQRLoginStateInfo.CONFIRMED -> onLoginConfirmed(it.token, it.userInfo!!)
                    TVQRLoginStateInfo.EXPIRED -> requestQRCode()
                    else -> {
                        if (it.status == TVQRLoginStateInfo.SCANNED) {
                            tvLoginTips.setText(R.string.tv_login_tips_scanned)
                        }
                        handler.postDelayed(pollTask, POLL_INTERVAL_MILLIS)
                    }
                }
            }, {
                FileLogger.debug(TAG, "reqeustTVLoginState error ${it.message}")
                tvLoginTips.setText(R.string.tv_login_tips_failed)
            })
            ?.addTo(mDisposable)
    }

    /**
     * Keeps the session and the account as a sign-in does, then goes where the start sends a
     * signed-in user: binding a phone when none is bound, else home.
     */
    private fun onLoginConfirmed(token: String, userInfo: UserInfo) {
        FileLogger.debug(TAG, "login confirmed, user ${userInfo.userId}")
        AuthManager.getInstance().setToken(token)
        AuthManager.getInstance().setUserInfo(userInfo)
        // Signed in to this app, the poem app (the apptype every request carries), which the screens
        // that follow check
        AuthManager.getInstance().setAppType(CommonParams.appType)
        ConfigManager.getInstance().updateUserInfo(userInfo)
        // The phone counts as bound only when it is non-empty and bindStatus is not 1.
        if (!TextUtils.isEmpty(userInfo.phone) && userInfo.bindStatus != 1) {
            ARouter.getInstance().build("/home/HomePoemActivity").navigation(this)
        } else {
            ARouter.getInstance().build("/login/BindPhoneActivity")
                .withBoolean("is_first", ConfigManager.getInstance().firstLogin == 1)
                .navigation(this)
        }
        finish()
    }
}
