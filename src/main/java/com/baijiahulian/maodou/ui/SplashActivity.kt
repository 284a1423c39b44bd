/*
 * Runs the launch screen: it shows a white full-screen splash overlay with a channel badge, asks
 * for the privacy agreement when it has not been accepted, and then decides where the user goes
 * next. Two tasks run side by side, the splash (a 3-second timer, or the player ending or failing)
 * and the audit request in checkAuditSwitch. Each sets its own finished flag, and whichever
 * finishes second calls dispatchLoginState, or shows the network error page when the audit call
 * failed on the network. dispatchLoginState picks go or goChannleLogin from loginState; both may
 * reset the backend base URL and then reach goAfter, which finishes this activity after an
 * optional phone-info upload. Screen density is pinned to the smallest value seen: it is stored in
 * onCreate and written back in checkDensity on each resume.
 */
package com.baijiahulian.maodou.ui

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope

import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.app.ChannelCodes
import com.ixtavan.app.ReportConstants
import com.ixtavan.ei.common.animation.addTo
import com.ixtavan.ei.common.animation.ioToMain
import com.ixtavan.ei.common.base.BaseActivity
import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.ei.common.http.BackendEnv
import com.ixtavan.ei.common.http.BackendService
import com.ixtavan.ei.common.logging.DisplayUtil
import com.ixtavan.ei.common.logging.FileLogger
import me.jessyan.autosize.utils.ScreenUtils
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.common.mvvm.DialogFragmentDismissListener
import com.ixtavan.ei.config.ConfigManager
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.newtv.NewTvLogUtil
import com.ixtavan.newtv.sdk.NewTvLoginModel
import com.baijiahulian.maodou.MainApplication
import com.baijiahulian.maodou.ResourceIds
import com.baijiahulian.maodou.common.AppConfigManager
import com.baijiahulian.maodou.common_log.ReportUtils
import com.baijiahulian.maodou.data.repo.AuditRepo
import com.baijiahulian.maodou.data.repo.HomeCourseRepo
import com.baijiahulian.maodou.data.vo.AuditData
import com.baijiahulian.maodou.dialog.BtnOnClickListener
import com.baijiahulian.maodou.dialog.CommonStyleDialogFragment
import com.baijiahulian.maodou.dialog.PrivateProtocolDialogFragment
import com.baijiahulian.maodou.home.HomePoemActivity
import com.baijiahulian.maodou.home2.HomeNavigator
import com.baijiahulian.maodou.radio.ui.RadioPlayEvent
import com.baijiahulian.maodou.utils.AppGlobals2
import com.baijiahulian.maodou.utils.DeviceUtils
import com.baijiahulian.maodou.widget.FontTextView
import com.baijiahulian.tvmaodou.R
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.gson.Gson
import com.meituan.android.walle.WalleChannelReader

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import me.jessyan.autosize.AutoSizeCompat
import me.jessyan.autosize.utils.AutoSizeUtils

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

import retrofit2.HttpException

import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * 启动页
 */

class SplashActivity : BaseActivity() {

    //用户暂停
    private var mUserPause: Boolean = false
    //播放完成
    private var mPlayFinished: Boolean = false
    /**
     * Splash image and its white container, both created in addNewTvBadge; the timer in
     * showRecommend removes the container and clears the image reference.
     */
    private var firstPublishImg: ImageView? = null
    private var imgLayout: FrameLayout? = null

    /**
     * Holds every Rx subscription made here (the no-op observable, the phone-info upload and the
     * audit request); onDestroy disposes it. When it is null, the let blocks skip subscribing
     * entirely.
     */
    protected var mDisposable: CompositeDisposable? = null

    /**
     * Completion flag for the audit half of the startup gate; it is set to true in both the
     * success and the error consumer of checkAuditSwitch.
     */
    private var checkAuditSwitchTaskIsFinished = false
    /**
     * Completion flag for the splash half: it is set by the player listener on end or error, and
     * by the 3-second timer in showRecommend. dispatchLoginState does nothing until both this and
     * the audit flag are true.
     */
    private var playLaunchTaskIsFinished = false
    /**
     * True only after the audit request failed with an HttpException, UnknownHostException or
     * SocketTimeoutException; a later successful audit clears it. When the splash side finishes
     * second, it reads this to choose between the error page and dispatching.
     */
    private var shouldShowNetworkError = false

    /**
     * Privacy agreement dialog, kept as a field so onResume can show it again when it exists but
     * is not added.
     */
    private var dialogFragment: BaseDialogFragment<BaseViewModel>? = null
    override fun getLayout(): Int = R.layout.activity_splash

    /**
     * Both STATE_ENDED and a playback error count as the splash finishing, so a broken video does
     * not block startup. Each branch then follows the same rule: audit done with no network error
     * leads to dispatch; audit done with a network error shows the error page and reports an
     * event; audit still pending shows loading until the audit consumer dispatches.
     */
    private val listener = object : Player.EventListener {
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            when (playbackState) {
                Player.STATE_ENDED -> {
                    FileLogger.debug("SplashActivity", "Player.STATE_ENDE")
                    mPlayFinished = true
                    playLaunchTaskIsFinished = true
                    if (checkAuditSwitchTaskIsFinished) {
                        if (!shouldShowNetworkError) {
                            dispatchLoginState()
                        } else {
                            mStatusLayoutManager?.showNetworkError()
                            val reportMap = hashMapOf<String, String>()
                            reportMap["course"] =
                                AppGlobals2.getCourseTitleWithOutCourseId()
                            reportMap["condition"] = "启动页"
                            ReportConstants.reportEvent(
                                "enter_network_error_page",
                                ReportConstants.toJsonString(
                                    reportMap
                                )
                            )
                        }
                    } else {
                        mStatusLayoutManager!!.showLoading()
                    }
                }
            }
        }

        override fun onPlayerError(error: ExoPlaybackException) {
            playLaunchTaskIsFinished = true
            if (checkAuditSwitchTaskIsFinished) {
                if (!shouldShowNetworkError) {
                    dispatchLoginState()
                } else {
                    mStatusLayoutManager?.showNetworkError()
                    val reportMap = hashMapOf<String, String>()
                    reportMap["course"] =
                        AppGlobals2.getCourseTitleWithOutCourseId()
                    reportMap["condition"] = "启动页"
                    ReportConstants.reportEvent(
                        "enter_network_error_page",
                        ReportConstants.toJsonString(
                            reportMap
                        )
                    )
                }
            } else {
                mStatusLayoutManager!!.showLoading()
            }
        }
    }
    //Handler
    private var handler: Handler? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        FileLogger.debug(
            "SplashActivity",
            " onCreate 1   H : ${ScreenUtils.getScreenHeight(applicationContext)}  W: ${ScreenUtils.getScreenWidth(applicationContext)}  d : ${this.resources.displayMetrics.density}"
        )
        //对已有密度的修正
        if (density == 0f) {
            // First launch in the process: the stored density is still 0, so the current display
            // density becomes the reference value that checkDensity later restores.
            density = this.resources.displayMetrics.density
            FileLogger.debug("SplashActivity", "FIRST TO SET Density : $density")
        } else if (density < this.resources.displayMetrics.density) {
            FileLogger.debug(
                "SplashActivity",
                "origin don't same : $density " + this.resources.displayMetrics.density
            )
            // Keeps the smaller of the two values. With a stored 1.5 and a current 2.0, the result
            // stays 1.5, so a larger system density never replaces the reference.
            density =
                if (density > this.resources.displayMetrics.density) this.resources.displayMetrics.density else density
        }
        super.onCreate(savedInstanceState)


        // When the app already has a task and the launcher sends MAIN/LAUNCHER again, this
        // instance is not the task root; finishing it brings the user back to the existing task
        // instead of restarting the splash flow.
        if (!isTaskRoot) {
            val intent = intent
            val action = intent.action
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action == Intent.ACTION_MAIN) {
                FileLogger.debug("SplashActivity", "return isTaskRoot")
                finish()
                return
            }
        }
        handler = Handler()
        mDisposable = CompositeDisposable()
        // The base URL is chosen by whether the app id belongs to the NewTv channel; go,
        // goChannleLogin and the audit consumer may overwrite it later.
        BackendEnv.getInstance().apiUrl =
            if (ChannelCodes.instance.isNewTvChannel(AppConfig.instance.appId)) "https://api.partner-tv.example" else "https://api.app-server.example"

        //如果没有签署协议，那么就要显示
        if (!ConfigManager.getInstance().privateProtocol2) {
            // The dismiss listener attached below finishes the activity if the agreement is still
            // not accepted. Otherwise it starts the splash flow, and it adds the phone-info upload
            // only when DeviceUtils.isNeedReport returns true.
            dialogFragment = PrivateProtocolDialogFragment()

            (dialogFragment as PrivateProtocolDialogFragment).show(
                supportFragmentManager,
                "PrivateProtocolDialogFragment"
            )
            privateDialogDismissListener = object : DialogFragmentDismissListener {
                override fun onDismiss(action: Int, dialog: DialogInterface) {
                    if (!ConfigManager.getInstance().privateProtocol2) {
                        FileLogger.debug("SplashActivity", " finish")
                        finish()
                    } else {
                        if (DeviceUtils.isNeedReport()) {
                            FileLogger.debug("SplashActivity", "needReport")
                            requestPermission()
                        } else {
                            FileLogger.debug("SplashActivity", " no needReport")
                            showRecommend()
                        }
                    }
                }
            }
            dialogFragment?.setOnDismissListener(privateDialogDismissListener)
        } else {
            // The agreement was accepted on an earlier run, so the splash and audit check start at
            // once without setting needReportPhoneInfo; goAfter will therefore just finish.
            showRecommend()
            sendPhoneInfoForBaidu()
        }
        // RadioPlayEvent(2) is posted and HomeNavigator is opened on every create that passes the
        // task-root check, whatever the agreement state.
        EventBus.getDefault().post(RadioPlayEvent(2));

        HomeNavigator.open(HomeNavigator.defaultPage())
    }

    /**
     * Set in onCreate only when the agreement dialog is shown; it stays null when the agreement
     * was already accepted.
     */
    var privateDialogDismissListener: DialogFragmentDismissListener? = null


    /**
     * Starts the splash and the phone-info observable, then sets needReportPhoneInfo so goAfter
     * uploads phoneInfo before finishing instead of finishing right away.
     */
    private fun requestPermission() {
        showRecommend()
        sendPhoneInfoForBaidu()
        FileLogger.debug("SplashActivity", "requestPermission finished")
        needReportPhoneInfo = true
    }

    private var info = JSONObject()


    /**
     * Read by goAfter: true sends phoneInfo and finishes once the request completes or fails;
     * false finishes immediately.
     */
    private var needReportPhoneInfo = false

    /**
     * Subscribes an Observable whose body only calls onSplashEndNoop and never emits or completes;
     * the subscription goes through ioToMain and is tracked in mDisposable.
     */
    private fun sendPhoneInfoForBaidu() {
        mDisposable?.let {

            val fun1: Observable<Nothing> =
                Observable.create<Nothing> {
                    onSplashEndNoop()
                }

            val d = fun1
                .ioToMain()
                .subscribe { }
            d.addTo(it)
        }
    }


    private fun getAesCipherStr(str: String): String {
        return ""
    }


    private fun onLoginResult(success: Boolean) {

    }


    private fun onSplashEndNoop() {

    }


    private fun initPlayer() {
        FileLogger.debug("SplashActivity", "initPlayer");
    }

    private fun initListener() {
        FileLogger.debug("SplashActivity", "initListener");

    }



    /**
     * Starts both halves of the startup gate: it adds the badge overlay with its 3-second timer,
     * then calls checkAuditSwitch right away, so the audit request runs while the splash is on
     * screen.
     */
    private fun showRecommend() {
        FileLogger.debug("SplashActivity", "showRecommend");

        initPlayer()
        initListener()
        addNewTvBadge();
        if (null != firstPublishImg) {
            // The delay runs on the image view's message queue, not on handler, so onDestroy does
            // not cancel it; the isFinishing/isDestroyed check keeps it from touching a closed
            // activity.
            firstPublishImg?.postDelayed({
                if (isFinishing || isDestroyed) return@postDelayed

                findViewById<ConstraintLayout>(ResourceIds.ViewIds.rootLayout).removeView(imgLayout)
                firstPublishImg = null
                mPlayFinished = true
                playLaunchTaskIsFinished = true
                // Same gate as in the player listener. For example, if the audit finishes at 1 s,
                // the timer dispatches here at 3 s; if the audit is still pending at 3 s, this
                // shows loading and the audit consumer dispatches later.
                if (checkAuditSwitchTaskIsFinished) {
                    if (!shouldShowNetworkError) {
                        dispatchLoginState()
                    } else {
                        mStatusLayoutManager?.showNetworkError()
                        val reportMap = hashMapOf<String, String>()
                        reportMap["course"] =
                            AppGlobals2.getCourseTitleWithOutCourseId()
                        reportMap["condition"] = "启动页"
                        ReportConstants.reportEvent(
                            "enter_network_error_page",
                            ReportConstants.toJsonString(
                                reportMap
                            )
                        )
                    }
                } else {
                    mStatusLayoutManager!!.showLoading()
                }
            }, 3000L)
        }
        FileLogger.debug("SplashActivity", "不延时");
        // The audit check receives an empty device string, here and in onNetworkRetry.
        checkAuditSwitch("")

        if (!MainApplication.isReady) {
            GlobalScope.launch(Dispatchers.Default, CoroutineStart.DEFAULT,
                block = {
                })
        }

    }

    /**
     * Builds the splash views in code on the root ConstraintLayout: a white full-screen
     * FrameLayout with the splash image centered, a 64x32 dp logo pinned top-right with a 25 dp
     * right and 18 dp top margin, and an optional channel label to the logo's left. The overlay is
     * kept in imgLayout so the timer in showRecommend can remove it.
     */
    private fun addNewTvBadge() {
        imgLayout = FrameLayout(this@SplashActivity)
        //相对容器布局布局参数
        val layoutA = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.MATCH_PARENT
        )
        imgLayout?.setBackgroundColor(Color.WHITE)

        firstPublishImg = ImageView(this@SplashActivity)
        firstPublishImg?.setImageResource(R.drawable.splash)
        firstPublishImg?.scaleType = ImageView.ScaleType.CENTER_INSIDE

        val params3 = FrameLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.MATCH_PARENT
        )
        params3.gravity = Gravity.CENTER
        imgLayout?.addView(firstPublishImg, params3)

        findViewById<ConstraintLayout>(ResourceIds.ViewIds.rootLayout).addView(imgLayout, layoutA)

        val logo = ImageView(this@SplashActivity)

        val params = ConstraintLayout.LayoutParams(
            AutoSizeUtils.dp2px(this, 64f),
            AutoSizeUtils.dp2px(this, 32f)
        )
        // The logo needs a fixed id because the channel label's constraints refer to it.
        logo.id = R.id.splash_newtv_id
        //右上角
        params.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
        params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        params.rightMargin = AutoSizeUtils.dp2px(this, 25f)
        params.topMargin = AutoSizeUtils.dp2px(this, 18f)
        logo.setImageResource(R.drawable.splash)
        logo.scaleType = ImageView.ScaleType.CENTER_INSIDE

        // This second setImageResource replaces the splash drawable set above, so the logo shows
        // new_tv_icon.
        logo.setImageResource(R.drawable.new_tv_icon)

        findViewById<ConstraintLayout>(ResourceIds.ViewIds.rootLayout).addView(logo, params)

        val textview = FontTextView(this@SplashActivity)
        // Walle reads the channel written into the APK signing block; getChannel returns null when
        // there is none, which becomes an empty string here. findChannelConfig maps the channel,
        // and element 1 of the result is used as the label text.
        val uChannel = WalleChannelReader.getChannel(MainApplication.instance) ?: ""
        val channelConfig = DisplayUtil.findChannelConfig(uChannel)
        if (channelConfig.isNotEmpty()) {
            textview.text = channelConfig[1]
            textview.setTextColor(resources.getColor(R.color.black))

            val lp = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            )
            // Constraining the label's right to the logo's left, and its top and bottom to the
            // logo's top and bottom, places it just left of the logo and vertically centered on
            // it.
            lp.rightToLeft = R.id.splash_newtv_id
            lp.topToTop = R.id.splash_newtv_id
            lp.bottomToBottom = R.id.splash_newtv_id
            textview.layoutParams = lp
            findViewById<ConstraintLayout>(ResourceIds.ViewIds.rootLayout).addView(textview, lp)
        }


    }

    /**
     * Opens the TV login screen through its ARouter route path.
     */
    private fun goToLoginTransfer(isLogin: Boolean) {
        ARouter.getInstance().build("/login/TVLoginActivity").navigation(this@SplashActivity)
    }

    private fun goToChannelLoginTransfer(isLogin: Boolean) {
        AuthManager.getInstance().isLoginChannel("xiaomily");
    }

    private var loginState = 0//0 初始状态 1 没有渠道 2继续检测是否已经实名了 3重新登录数据
    /**
     * Recomputes loginState for the "xiaomily" channel. Without a channel login, or with one whose
     * login type is null, it runs verifyChannleLianyun(true); login types 0 and 1 leave loginState
     * unchanged.
     */
    private fun verifyLoginLianyun() {
        if (AuthManager.getInstance().isLoginChannel("xiaomily")) {
            //已经登录
            val loginType = AuthManager.getInstance().getUserInfo()?.getLoginType()
            FileLogger.debug("SplashActivity", "verifyLoginLianyun type  $loginType")
            if (loginType == null) {
                verifyChannleLianyun(true)
            } else
                when (loginType) {
                    0, 1 -> {
                    }
                }
        } else {
            verifyChannleLianyun(true)
        }

    }

    /**
     * Sets loginState and then calls dispatchLoginState, which still waits for both startup flags.
     * With a channel login, a logged-in user and both real name and ID number present, first =
     * true gives 3 and so go(), while first = false gives 2 and so goChannleLogin(). A missing
     * field or no login gives 2, and no channel login gives 1.
     */
    private fun verifyChannleLianyun(first: Boolean) {
        FileLogger.debug("SplashActivity", "verifyChannleLianyun isLogining: $first");

        val channel = AuthManager.getInstance().isLoginChannel("xiaomily");
        if (channel) {
            if (AuthManager.getInstance().isLoggedIn()) {
                val realName = AuthManager.getInstance().getUserInfo()?.getRealName()
                val idCardNumber = AuthManager.getInstance().getUserInfo()?.getIdCardNumber()
                if (!realName.isNullOrEmpty() && !idCardNumber.isNullOrEmpty()) {
                    FileLogger.debug("SplashActivity", "need verify");
                    loginState = if (first) 3 else 2
                    dispatchLoginState()
                } else {
                    FileLogger.debug("SplashActivity", "don't need verify");
                    loginState = 2
                    dispatchLoginState()
                }
            } else {
                //如果未登录就走后续的登录
                FileLogger.debug("SplashActivity", "don't need verify");
                loginState = 2
                dispatchLoginState()
            }
        } else {
            loginState = 1
            dispatchLoginState()
        }
    }


    /**
     * Single exit of the startup gate, reached from the player listener, the splash timer, the
     * audit consumer and verifyChannleLianyun. It returns early until both finished flags are
     * true, so it takes effect from whichever event completes second. Outside the "xiaomily"
     * channel it goes to go(); inside it, state 0 does nothing, states 1 and 3 call go() and state
     * 2 calls goChannleLogin().
     */
    private fun dispatchLoginState() {
        FileLogger.debug(
            "SplashActivity",
            "hasInitLianyun $hasInitLianyun loginState $loginState playLaunchTaskIsFinished: $playLaunchTaskIsFinished checkAuditSwitchTaskIsFinished: $checkAuditSwitchTaskIsFinished"
        );
        if (!playLaunchTaskIsFinished || !checkAuditSwitchTaskIsFinished) {
            return
        }
        if (AuthManager.getInstance().isLoginChannel("xiaomily")) {
            when (loginState) {
                0 -> {
                }
                1 -> go()
                2 -> goChannleLogin()
                3 -> go()
            }
        } else {
            go()
        }
    }

    /**
     * For a logged-in user it resolves the base URL first and then routes: a bound phone goes
     * home; bindStatus 1 goes to the channel or TV login; an unbound phone with userLevel 1 also
     * goes to login; otherwise home. A user who is not logged in goes to TV login. Every path ends
     * in goAfter.
     */
    private fun go() {
        if (AuthManager.getInstance().isLoggedIn()) {
            FileLogger.debug("SplashActivity", "已经登陆过  ${AppConfigManager.isBetaEnvironment()}")
            // The beta environment picks a beta host by app type (1 versus anything else).
            // Otherwise an empty hostApi2 keeps the current URL, for example the one set in
            // onCreate, and a non-empty hostApi2 replaces it.
            if (AppConfigManager.isBetaEnvironment()) {
                if (AuthManager.getInstance().getAppType() != 1) {
                    BackendEnv.getInstance().apiUrl = "https://beta-api.app-server.example"
                } else {
                    BackendEnv.getInstance().apiUrl = "https://beta-main.app-server.example"
                }
            } else {
                var api = AuthManager.getInstance().hostApi2
                if (api != null && api.isEmpty()) {
                    api = BackendEnv.getInstance().apiUrl
                } else {
                    api = AuthManager.getInstance().hostApi2
                }
                BackendEnv.getInstance().apiUrl = api!!
            }
            if (hasBindPhone()) {
                FileLogger.debug("SplashActivity", "手机号已经绑定")
                goToHome()
            } else {
                val userInfo = AuthManager.getInstance().getUserInfo()
                if (userInfo != null && userInfo.getBindStatus() == 1) {
                    if (AuthManager.getInstance().isLoginChannel("xiaomily")) {
                        goToChannelLoginTransfer(false)
                    } else {
                        goToLoginTransfer(false)
                    }
                } else {
                    //判断手机号是不是可以跳过的
                    if (ConfigManager.getInstance().userLevel == 1) {
                        FileLogger.debug("SplashActivity", "手机号未绑定，不可以跳过")
                        if (AuthManager.getInstance().isLoginChannel("xiaomily")) {
                            goToChannelLoginTransfer(false)
                        } else {
                            goToLoginTransfer(false)
                        }
                    } else {
                        FileLogger.debug("SplashActivity", "手机号未绑定，可以跳过")
                        goToHome()
                    }
                }
            }
        } else {
            FileLogger.debug("SplashActivity", "首次登陆")
            goToLoginTransfer(true)
        }
        FileLogger.debug("SplashActivity", "go to next $needReportPhoneInfo")
        goAfter()
    }

    /**
     * Makes the same base-URL choice as go(), then rebuilds Retrofit and the course repo API so
     * later requests use the new host; unlike go(), it starts no screen before goAfter.
     */
    private fun goChannleLogin() {
        FileLogger.debug("SplashActivity", "goChannleLogin");
        if (AppConfigManager.isBetaEnvironment()) {
            if (AuthManager.getInstance().getAppType() != 1) {
                BackendEnv.getInstance().apiUrl = "https://beta-api.app-server.example"
            } else {
                BackendEnv.getInstance().apiUrl = "https://beta-main.app-server.example"
            }
        } else {
            var api = AuthManager.getInstance().hostApi2
            if (api != null && api.isEmpty()) {
                api = BackendEnv.getInstance().apiUrl
            } else {
                api = AuthManager.getInstance().hostApi2
            }
            BackendEnv.getInstance().apiUrl = api!!
        }
        BackendService.getInstanceLazy().rebuildRetrofit();
        HomeCourseRepo.getInstanceLazy().reBuildApi()
        onLoginResult(!AuthManager.getInstance().isLoggedIn())
        FileLogger.debug("SplashActivity", "go to next $needReportPhoneInfo")
        goAfter()
    }

    /**
     * Last step of both routes. With needReportPhoneInfo set, the activity stays open until the
     * request in sendPhoneInfo completes or fails, and either outcome calls finish; otherwise it
     * finishes at once.
     */
    private fun goAfter() {
        FileLogger.debug("SplashActivity", "go after $needReportPhoneInfo")
        if (needReportPhoneInfo) {

            val aesCipherStr = info.toString()
            getAesCipherStr(aesCipherStr)
            sendPhoneInfo(phoneInfo)
        } else {
            finish()
        }

    }


    /**
     * A phone counts as bound only when it is non-empty and bindStatus is not 1; a null user info
     * gives a null phone, which TextUtils treats as empty, so the result is false.
     */
    private fun hasBindPhone(): Boolean {
        return !TextUtils.isEmpty(AuthManager.getInstance().getUserInfo()?.getPhone()) && AuthManager.getInstance().getUserInfo()?.getBindStatus() != 1
    }

    /**
     * Starts the home screen; the splash is finished afterwards by goAfter, not here.
     */
    private fun goToHome() {
        FileLogger.debug("SplashActivity", "用户资料已填写")
        startActivity(Intent(this@SplashActivity, HomePoemActivity::class.java))
    }


    /**
     * Uploads the given phone string; goAfter passes the shared phoneInfo. Emitted items are
     * ignored, and both an error and completion call finish.
     */
    private fun sendPhoneInfo(phone: String) {
        FileLogger.debug("SplashActivity", "phoneInfo : $phoneInfo")
        mDisposable?.let {

            val d = AuditRepo.instance.sendPhoneInfoForBaidu(phone)
                .ioToMain()
                .subscribe(
                    Consumer { },
                    Consumer<Throwable> { e ->
                        FileLogger.debug("SplashActivity", e.message.toString())
                        finish()
                    },
                    Action { finish() })
            d.addTo(it)
        }

    }

    /**
     * Shows the NewTv authentication failure text through an ARouter dialog route, and the middle
     * button finishes the activity. After an auth failure checkAuditSwitch returns before the
     * audit request, so the startup gate does not open on this path.
     */
    private fun showNewTvDialog(msg: String) {
        val dialog = ARouter.getInstance()
            .build("/dialog/CommonStyleDialogFragment")
            .withString("common_dialog_content", msg)
            .withString("style", "newtv_loginauth_fail_dialog")
            .navigation(this) as CommonStyleDialogFragment
        dialog.setBtnOnClickListener(object : BtnOnClickListener {
            override fun onMiddleClick(v: View?) {
                super.onMiddleClick(v)
                //关闭
                finish()
            }
        })
        dialog.setOnDismissListener(object : DialogFragmentDismissListener {
            override fun onDismiss(action: Int, dialog: DialogInterface) {
            }
        })
        dialog.show(supportFragmentManager, "CommonStyleDialogFragment")
    }

    /**
     * Second half of the startup gate. For NewTv app ids it first authenticates the device; a
     * non-empty failure message shows the dialog and stops there. Otherwise it subscribes to the
     * audit request, and the success or error consumer completes the audit flag. lifecycleScope
     * cancels the coroutine when the activity is destroyed.
     */
    private fun checkAuditSwitch(deviceInfo: String) {

        // NewTv device login runs on Dispatchers.Default. Its failure dialog and the audit request
        // are switched back to Main.
        lifecycleScope.launch(Dispatchers.Default) {
            if (ChannelCodes.instance.isNewTvChannel(AppConfig.instance.appId)) {
                val authMsg = buildNewTvAuthResult()
                FileLogger.debug("SplashActivity", "newtv auth result : $authMsg")
                if (authMsg.isNotEmpty()) {
                    withContext(Dispatchers.Main) { showNewTvDialog(authMsg) }
                    return@launch
                }
            } else {
                FileLogger.debug("SplashActivity", "该渠道不需要审核认证")
            }
            withContext(Dispatchers.Main) {
                mDisposable?.let {

                    val d = AuditRepo.instance.getAuditInfo(deviceInfo)
                        .ioToMain()
                        .subscribe(object : Consumer<AuditData> {
                            override fun accept(auditData: AuditData) {
                                // An earlier failure may have left the error page visible; a
                                // successful response hides it and restores the content.
                                val networkErrorShowing: Boolean = mStatusLayoutManager?.isNetworkErrorShowing()!!
                                if (networkErrorShowing) {
                                    mStatusLayoutManager!!.hideNetworkError()
                                    mStatusLayoutManager!!.showContent()
                                }
                                // Any auditStatus above 0 turns audit mode on: for example, 0
                                // leaves it off and 2 turns it on.
                                AppConfigManager.setAudit(auditData.getAuditStatus() > 0)
                                if (AppConfigManager.isBetaEnvironment()) {
                                    // The base URL is reset to the beta host or the channel
                                    // default, overriding any host set earlier, and Retrofit and
                                    // the course API are rebuilt so later requests pick up the
                                    // change.
                                    BackendEnv.getInstance().apiUrl =
                                        "https://beta-api.app-server.example"
                                } else {
                                    BackendEnv.getInstance().apiUrl =
                                        if (ChannelCodes.instance.isNewTvChannel(AppConfig.instance.appId)) "https://api.partner-tv.example" else "https://api.app-server.example"
                                }
                                BackendService.getInstanceLazy().rebuildRetrofit();
                                HomeCourseRepo.getInstanceLazy().reBuildApi()

                                // Marks the audit half done and clears an earlier network failure.
                                // It dispatches only when the splash half has already finished;
                                // otherwise the splash timer or the player listener does it later.
                                checkAuditSwitchTaskIsFinished = true
                                shouldShowNetworkError = false
                                if (playLaunchTaskIsFinished) {
                                    dispatchLoginState()
                                }
                            }
                        }, Consumer<Throwable> { e ->
                            if (mStatusLayoutManager?.isNetworkErrorShowing()!!) {
                                mStatusLayoutManager!!.hideNetworkError()
                            }
                            // A failure still completes the audit half. Only HttpException,
                            // UnknownHostException and SocketTimeoutException count as network
                            // errors: if the splash already finished, the error page shows now,
                            // and if not, the splash side shows it when it finishes. Other
                            // exceptions leave shouldShowNetworkError false, so a splash that
                            // finishes later dispatches normally.
                            checkAuditSwitchTaskIsFinished = true
                            shouldShowNetworkError =
                                (e is HttpException) || (e is UnknownHostException) || e is SocketTimeoutException
                            if (playLaunchTaskIsFinished && (e is HttpException || e is UnknownHostException || e is SocketTimeoutException)) {
                                mStatusLayoutManager?.showNetworkError()
                                val reportMap = hashMapOf<String, String>()
                                reportMap["course"] =
                                    AppGlobals2.getCourseTitleWithOutCourseId()
                                reportMap["condition"] = "启动页"
                                ReportConstants.reportEvent(
                                    "enter_network_error_page",
                                    ReportConstants.toJsonString(reportMap)
                                )
                            }
                        })
                    d.addTo(it)
                }
            }
        }
    }

    /**
     * Runs the NewTv device login and returns "" on success, which means a non-empty uid with
     * error code "1". In every other case, including an empty login string, it shows a toast, sets
     * the FileLogger upload URL by channel and uploads the log file. It then returns the dialog
     * text: the message with its error code and MAC, or 认证失败 when the message is null or empty.
     */
    private fun buildNewTvAuthResult(): String {
        val loginStr = NewTvLogUtil.instance.deviceLogin2()
        var loginObj = NewTvLoginModel()
        if (loginStr.isNotEmpty()) {
            loginObj = Gson().fromJson(loginStr, NewTvLoginModel::class.java)
            FileLogger.debug("SplashActivity", "getLoginObj $loginStr")
            if (loginObj.getUid().isNotEmpty() && loginObj.getErrorCode() == "1") {
                return ""
            }
        }
        DisplayUtil.showToast("电视认证失败~ : ${loginObj.getMessage()}")
        FileLogger.setUploadUrl(if (ChannelCodes.instance.isNewTvChannel(AppConfig.instance.appId)) "https://log.partner-tv.example/logan/upload.json" else "https://log.app-server.example/logan/upload.json")
        FileLogger.uploadFile()
        return if (loginObj.getMessage().isNullOrEmpty()) "认证失败"
        else "${loginObj.getMessage()}\n错误码：${loginObj.getErrorCode()}\nMAC:${loginObj.getMac()}"
    }

    /**
     * onRestart runs only when coming back from the stopped state, so mUserPause marks a resume
     * after the user left the app; onResume clears it.
     */
    override fun onRestart() {
        super.onRestart()
        mUserPause = true
    }

    override fun onResume() {
        FileLogger.debug(
            "SplashActivity",
            " onResume 1   H : ${ScreenUtils.getScreenHeight(applicationContext)}  W: ${ScreenUtils.getScreenWidth(applicationContext)}  d : ${this.resources.displayMetrics.density}"
        )

        // AndroidAutoSize recomputes the density for a 375 dp design size; false makes it base the
        // size on screen height rather than width.
        AutoSizeCompat.autoConvertDensity(resources, 375f, false)

        FileLogger.debug(
            "SplashActivity",
            " onResume 1   H : ${ScreenUtils.getScreenHeight(applicationContext)}  W: ${ScreenUtils.getScreenWidth(applicationContext)}  d : ${this.resources.displayMetrics.density}"
        )
        NewTvLogUtil.instance.logNewTvEvent(88, "0,3.9.03")
        super.onResume();
        ReportUtils.reportWithSelfServer("second_course_finish_popup", "app_enter_splash")
        // Shows the agreement dialog again while the agreement is unaccepted and the existing
        // dialog is not added.
        if (!ConfigManager.getInstance().privateProtocol2) {
            if (dialogFragment != null && dialogFragment?.isAdded != true) {
                dialogFragment?.show(
                    this@SplashActivity.supportFragmentManager,
                    "/dialog/PrivateProtocolDialogFragment"
                )
            }
        }
        if (mUserPause && ConfigManager.getInstance().privateProtocol2) {
        }
        mUserPause = false
        // checkDensity runs after AutoSize has changed the density above, so the stored reference
        // value wins.
        checkDensity()
    }

    /**
     * If the display density is now larger than the stored reference, the reference is written
     * back into the resources; for example, stored 1.5 with a current 2.0 sets it to 1.5. Equal or
     * smaller values are left as they are.
     */
    private fun checkDensity() {
        if (density < this.resources.displayMetrics.density) {
            FileLogger.debug(
                "SplashActivity", "Density isn't same: $density" +
                        "  resources.displayMetrics.density" + this.resources.displayMetrics.density
            )
            this.resources.displayMetrics.density = density
            val p = findViewById<ConstraintLayout>(ResourceIds.ViewIds.rootLayout)
            if (p != null) {
                p.postDelayed(
                    {

                        if (dialogFragment != null && dialogFragment?.isAdded == true && dialogFragment?.isVisible == true && !ConfigManager.getInstance().privateProtocol2
                            && dialogFragment != null && dialogFragment?.isAdded != true
                        ) {
                            dialogFragment?.dismissAllowingStateLoss()
                            dialogFragment = PrivateProtocolDialogFragment()

                            (dialogFragment as PrivateProtocolDialogFragment).show(
                                supportFragmentManager,
                                "PrivateProtocolDialogFragment"
                            )
                            dialogFragment?.setOnDismissListener(
                                privateDialogDismissListener
                            )

                            dialogFragment?.show(
                                this@SplashActivity.supportFragmentManager,
                                "/dialog/PrivateProtocolDialogFragment"
                            )
                            FileLogger.debug(
                                "SplashActivity", "post delay isn't same: $density" +
                                        "  resources.displayMetrics.density" + this.resources.displayMetrics.density
                            )
                        }

                    },
                    500L
                )
            }
        }
    }

    override fun onStop() {
        super.onStop()
        firstPublishImg?.setBackgroundResource(0)
    }

    /**
     * Handler messages are cleared and Rx subscriptions disposed before the base class's
     * onDestroy, so no pending audit or upload callback reaches the activity afterwards.
     */
    override fun onDestroy() {
        releasePlayer()
        handler?.removeCallbacksAndMessages(null)
        mDisposable?.dispose()
        super.onDestroy()

    }

    private fun releasePlayer() {

    }


    /**
     * Retry from the network error page: it shows loading, repeats the audit request with the
     * finished flags left as they were, and re-verifies the channel login when hasInitLianyun is
     * set. The error page appears only once the splash half has finished, so a successful retry
     * dispatches straight away.
     */
    override fun onNetworkRetry() {
        super.onNetworkRetry()
        mStatusLayoutManager!!.showLoading()
        checkAuditSwitch("")
        if (hasInitLianyun) {
            verifyLoginLianyun()
        }
    }

    /**
     * Process-wide state shared by every instance of this activity; phoneInfo is the value that
     * goAfter uploads.
     */
    companion object {
        private var androidid = ""
        private var imei = ""
        private var hasInitLianyun = false
        private var oaid = ""
        public var phoneInfo = ""
    }
}
