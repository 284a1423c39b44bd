/*
 * Decides where a user goes at login, based on the channel, and then closes itself. onCreate picks
 * the backend host, rebuilds the HTTP clients and registers this activity with the bot SDK before
 * initXiaoduLogin chooses a branch. One channel shows a transfer screen and sends a
 * phone-permission request, one goes straight home, and any other channel or any error opens the
 * phone-binding screen. On a granted permission, handleIntent saves the token, turns it into a
 * phone number through the view model and opens binding with that number. Each way out navigates
 * with ARouter and then calls finish, and a BindPhoneSuccess event on EventBus also closes the
 * screen.
 */
package com.baijiahulian.maodou.ui

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.baidu.duer.bot.directive.payload.AmountInfo
import com.baidu.duer.bot.event.payload.LinkClickedEventPayload
import com.baidu.duer.botsdk.BotIntent
import com.baidu.duer.botsdk.BotSdk
import com.baidu.duer.botsdk.IAccountChargeMsgListener
import com.ixtavan.app.ChannelCodes
import com.ixtavan.app.common.Config2
import com.ixtavan.ei.common.animation.addTo
import com.ixtavan.ei.common.animation.ioToMain
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.animation.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.ei.common.http.BackendEnv
import com.ixtavan.ei.common.http.BackendService
import com.ixtavan.ei.common.logging.FileLogger
import com.ixtavan.ei.common.mvvm.BaseMvvmActivity
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.ActivityTracker
import com.baijiahulian.maodou.MainApplication
import com.baijiahulian.maodou.botsdk.BotCallbackManager
import com.baijiahulian.maodou.botsdk.IBotIntentCallback
import com.baijiahulian.maodou.common.AppConfigManager
import com.baijiahulian.maodou.data.repo.LoginRepo
import com.baijiahulian.maodou.login.BindPhoneSuccess
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import com.baijiahulian.maodou.viewmodel.LoginViewModel
import com.baijiahulian.tvmaodou.R
import kotlinx.android.synthetic.main.login_poem_transfer_xiaodu.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Implements the account and charge listener as well as the bot intent callback, but of those
 * callbacks only handleIntent acts; the others only write to the log.
 */
class LoginPoemTransferActivity : BaseMvvmActivity<LoginViewModel>(), IAccountChargeMsgListener,
    IBotIntentCallback {

    var bottom: View? = null
    /**
     * Set from the display metrics in onCreate; in this class it is only stored and logged.
     */
    private var originDensity: Float = 0f

    companion object{
        const val TAG = "LoginPoemTransferActivity"

        // 存小度的token
        var xiaoduToken = ""
    }

    private val activityLifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        }

        override fun onActivityStarted(activity: Activity) {
        }

        override fun onActivityResumed(activity: Activity) {
        }

        override fun onActivityPaused(activity: Activity) {
        }

        override fun onActivityStopped(activity: Activity) {
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        override fun onActivityDestroyed(activity: Activity) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        FileLogger.debug(TAG, "onCreate:")
        originDensity = resources.displayMetrics.density
        FileLogger.debug(TAG, "originDensity:$originDensity")
        MainApplication.instance.registerActivityLifecycleCallbacks(activityLifecycleCallbacks)
        // Beta builds take the beta host, then the channel code chosen by AppConfig.appId picks
        // the partner host, and all other builds use the default host. The URL is assigned before
        // the two rebuild calls below.
        BackendEnv.getInstance().apiUrl =
            if (AppConfigManager.isBetaEnvironment()) "https://beta-api.backend.example" else if (ChannelCodes
                    .isNewTvChannel(
                        AppConfig.appId
                    )
            ) "https://api.tvpartner.example" else "https://api.backend.example"
        BackendService.getInstance().rebuildRetrofit()
        LoginRepo.getInstance().reBuildLoginApi()
        // Both registrations are undone in onDestroy, so the bot SDK no longer calls back into a
        // destroyed activity.
        BotCallbackManager.getInstance().registerCallback(this)
        BotSdk.getInstance().setAccountAndChargeListener(this)
        initXiaoduLogin()
    }

    /**
     * The views used here come from login_poem_transfer_xiaodu. getLayout inflates that layout
     * only when channelCheck("xiaodu") is true, and this method is called only from that same
     * branch in initXiaoduLogin.
     */
    private fun initView() {
        lianYunLoginBtn.setOnClickListenerWithEffect {
            reportLinkClicked()
        }
        otherBindTextView.setOnClickListenerWithEffect {
            bindPhoneBySdk()
        }
        useTermsTextView.setOnClickListenerWithoutEffect {
            startActivity(
                WebViewActivity.getIntent(this, TermsActivity.getUseTermsUrl())
            )
        }
        policyTextView.setOnClickListenerWithoutEffect {
            startActivity(
                WebViewActivity.getIntent(this, TermsActivity.getPrivacyPolicyUrl())
            )
        }
        childTextView.setOnClickListenerWithoutEffect {
            startActivity(
                WebViewActivity.getIntent(this, TermsActivity.getChildPolicyUrl())
            )
        }
    }

    /**
     * mock 让音箱知道手机号授权连接点击了
     */
    private fun reportLinkClicked() {
        // Called once on entry and again from the login button, so the permission request can be
        // sent more than once. The answer comes back through handleIntent.
        val payload = LinkClickedEventPayload().apply {
            url = mockGrantPhoneNumberUrl()
        }
        BotSdk.getInstance().uploadLinkClickedEvent(payload)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }
    override fun getViewModelFactory() = ViewModelFactoryHolder.getFactory()
    override fun onStop() {
        super.onStop()
        FileLogger.debug(TAG, "onStop")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the registrations made in onCreate and drops any pending messages from the
        // handler.
        BotCallbackManager.getInstance().unregisterCallback(this)
        BotSdk.getInstance().setAccountAndChargeListener(null)
        MainApplication.instance.unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks)
        MainApplication.instance.registerActivityLifecycleCallbacks(ActivityTracker())
        EventBus.getDefault().unregister(this)
        handler?.removeCallbacksAndMessages(null)
        handler = null
    }

    /**
     * Any BindPhoneSuccess posted while this activity is registered with EventBus closes it,
     * whatever branch it took.
     */
    @Subscribe
    fun bindSuccess(event: BindPhoneSuccess) {
        finish()
    }

    private fun initXiaoduLogin() {
        try {
            //登录状态检测
            if (AuthManager.getInstance().channelCheck("xiaodu")) {
                initView()
                reportLinkClicked()
            } else if (AuthManager.getInstance().channelTvCheck("xiaomitv")) {
                goToHome()
            } else {
                bindPhoneBySdk()
            }
        } catch (e: Exception) {
            // An exception from a channel check, initView or reportLinkClicked sends the user to
            // the binding screen, so the user is never left on a layout that was only partly set
            // up.
            e.printStackTrace()
            FileLogger.debug(TAG, "初始化出现异常:" + e.message + "  --->走手动绑定")
            bindPhoneBySdk()
        }
    }

    /**
     * Builds a link whose query carries an escaped JSON request: a text query, a COMPLETED dialog
     * state and one AskForPermissionsConsentRequired intent with a permission slot of
     * READ::USER:PHONE. In Kotlin each \\\" yields a backslash and a quote, so the quotes arrive
     * already escaped. The only format specifier is the %s host, so String.format fills nothing
     * else.
     */
    fun mockGrantPhoneNumberUrl(): String {
        val fmt = "http://%s/path?openbot=true&request={" +
                "\\\"query\\\":" +
                "{" +
                "\\\"type\\\":\\\"TEXT\\\"," +
                "\\\"original\\\":\\\"手机号授权\\\"," +
                "\\\"rewritten\\\":\\\"手机号授权\\\"" +
                "}," +
                "\\\"dialogState\\\":\\\"COMPLETED\\\"," +
                "\\\"intents\\\":[" +
                "{" +
                "\\\"name\\\":\\\"AskForPermissionsConsentRequired\\\"," +
                "\\\"score\\\":100," +
                "\\\"confirmationStatus\\\":\\\"NONE\\\"," +
                "\\\"slots\\\":" +
                "{" +
                "\\\"permission\\\":" +
                "{" +
                "\\\"name\\\":\\\"permission\\\"," +
                "\\\"value\\\":\\\"READ::USER:PHONE\\\"," +
                "\\\"values\\\":[\\\"READ::USER:PHONE\\\"]," +
                "\\\"score\\\":0," +
                "\\\"confirmationStatus\\\":\\\"NONE\\\"" +
                "}" +
                "}" +
                "}" +
                "]" +
                "}"
        return String.format(fmt, "YOUR_BOT_ID")
    }

    /**
     * Each navigation helper calls finish after navigating, so this screen never stays on the back
     * stack.
     */
    private fun goToHome() {
        ARouter.getInstance().build("/home/HomePoemActivity").navigation(this)
        finish()
    }

    private fun bindPhoneBySdk() {
        ARouter.getInstance().build("/login/PoemBindPhoneActivity").navigation(this)
        finish()
    }

    /**
     * Opens the same binding route as bindPhoneBySdk, but fills in the phone number read from the
     * token.
     */
    private fun bindPhoneByManual(phone: String) {
        ARouter.getInstance().build("/login/PoemBindPhoneActivity")
            .withString("phone", phone)
            .navigation(this)
        finish()
    }

    /**
     * This must use the same check as initXiaoduLogin, or initView would look up views that the
     * inflated layout does not contain.
     */
    override fun getLayout() =
        if (AuthManager.getInstance().channelCheck("xiaodu")) R.layout.login_poem_transfer_xiaodu
        else R.layout.activity_login_transfer


    override fun onLinkAccountSucceed(botId: String?, expand: String?) {
        FileLogger.debug(TAG, "onLinkAccountSucceed $botId $expand")
    }

    override fun onChargeStatusUpdated(
        orderId: String?,
        withheldUser: AmountInfo?,
        withheldBot: AmountInfo?,
        chargeTime: Long,
        status: String?,
        errorCode: String?,
        expand: String?
    ) {
        FileLogger.debug(
            TAG,
            "onChargeStatusUpdated $orderId $withheldUser $withheldBot $chargeTime $status $errorCode $expand"
        )
    }

    override fun onBuyStatusUpdated(
        orderId: String,
        itemId: String,
        cartId: String,
        sellerId: String,
        status: String?,
        expand: String?
    ) {
        FileLogger.debug(
            TAG,
            "onBuyStatusUpdated $orderId $itemId $cartId $sellerId $status $expand"
        )
    }

    /**
     * Reads two slots by name. If a slot appears more than once, the last value wins; if it is
     * missing, its value stays an empty string.
     */
    override fun handleIntent(intent: BotIntent, arg1: String?) {
        FileLogger.debug(TAG, "handleIntent $arg1 ${intent.name}")
        val slots = intent.slots
        var apiAccessToken = ""
        var grantResult = ""
        slots.forEach {
            if (it.name == "apiAccessToken") {
                apiAccessToken = it.value
            } else if (it.name == "grantResult") {
                grantResult = it.value
            }
        }
        // Only the exact string SUCCESS counts as granted. A missing slot, an empty value or any
        // other status goes to the binding screen.
        if (grantResult == "SUCCESS") {
            // 授权成功，保存token
            FileLogger.debug(TAG, "handleIntent 一键登录成功")
            // Saved before the phone lookup, so the token is kept even if that request then fails.
            Config2.setXiaoduToken(apiAccessToken)
            // If getXiaoDuPhone returns null, nothing is subscribed and this screen stays open.
            // A failed request is logged and falls back to the manual bind screen.
            val obj = mViewModel.getXiaoDuPhone(apiAccessToken)
                ?.ioToMain()
                ?.subscribe({
                    FileLogger.debug(TAG, "getXiaoDuPhone ${it.phone}")
                    bindPhoneByManual(it.phone)
                }, {
                    FileLogger.debug(TAG, "getXiaoDuPhone error: ${it.message}")
                    bindPhoneBySdk()
                }, { })
            // The subscription is added to compositeDisposable so it is tied to this activity's
            // disposables.
            if (obj != null) {
                obj.addTo(compositeDisposable)
            }

        } else {
            FileLogger.debug(TAG, "handleIntent result : $grantResult")
            bindPhoneBySdk()
        }

    }

    private var handler: Handler? = Handler()

    override fun onClickLink(link: String?, map: HashMap<String, String>?) {
        FileLogger.debug(TAG, "onClickLink $link $map")
    }

    override fun onHandleScreenNavigatorEvent(event: Int) {
        FileLogger.debug(TAG, "onHandleScreenNavigatorEvent $event ")
    }
}
