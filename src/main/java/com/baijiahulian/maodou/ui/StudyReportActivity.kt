/*
 * Runs the hand-off screen between a finished lesson and the study report page. initData fills the
 * preview-video fields first. When opened from SessionActivity it then requests the learn report;
 * from other screens it goes straight to showLearnReport. The preview video and the parent video
 * play in one Aliyun player view, and when no video is left goToStudyReportWeb opens
 * StudyReportTVViewActivity through ARouter. Several boolean fields are shared between the request
 * callback, the video listeners, onResume and the EventBus dismiss event, so each path navigates
 * only once its preconditions are set.
 */
package com.baijiahulian.maodou.ui

import android.app.Dialog
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.aliyun.player.IPlayer
import com.aliyun.player.alivcplayerexpand.widget.AliyunVodPlayerView
import com.aliyun.player.aliyunplayerbase.view.tipsview.TipsView
import com.aliyun.player.bean.ErrorInfo
import com.aliyun.player.source.UrlSource
import com.ixtavan.app.ReportConstants
import com.ixtavan.ei.common.animation.addTo
import com.ixtavan.ei.common.animation.ioToMain
import com.ixtavan.ei.common.animation.playAnimWithoutSystemScaleValue
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.http.CommonPopWindow
import com.ixtavan.ei.common.logging.FileLogger
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseMvvmActivity
import com.ixtavan.ei.common.mvvm.DialogFragmentDismissListener
import com.ixtavan.ei.config.ConfigManager
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.common_log.ReportUtils
import com.baijiahulian.maodou.course.CourseActivity
import com.baijiahulian.maodou.course.MaodouLovePoemCourseActivity
import com.baijiahulian.maodou.course.SessionActivity
import com.baijiahulian.maodou.data.api.AuthBean
import com.baijiahulian.maodou.data.vo.CouponInfo
import com.baijiahulian.maodou.data.vo.ReportCanBuy
import com.baijiahulian.maodou.data.vo.ReportCanBuyInfo
import com.baijiahulian.maodou.dialog.CouponDialogFragment
import com.baijiahulian.maodou.dialog.RouteDialogFragmentDismissEvent
import com.baijiahulian.maodou.home.RefreshHomeEvent
import com.baijiahulian.maodou.home.ShowDialogEvent
import com.baijiahulian.maodou.ui.manager.CourseManager
import com.baijiahulian.maodou.ui.widgets.CommonDialog
import com.baijiahulian.maodou.utils.AppGlobals2
import com.baijiahulian.maodou.utils.AudioPlayer
import com.baijiahulian.maodou.utils.VideoPlayUtils
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import com.baijiahulian.maodou.viewmodel.CourseDataViewModel
import com.baijiahulian.tvmaodou.R
import kotlinx.android.synthetic.main.activity_study_report.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.util.HashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * Implements View.OnClickListener only so that commonBack can be given this; onClick sends that
 * click to onBackPressed.
 */
class StudyReportActivity : BaseMvvmActivity<CourseDataViewModel>(), View.OnClickListener {
    /**
     * Set by showCouponDialog. Its onDismiss goes on to showUnlockFormalClass and also sends the
     * coupon request.
     */
    private var couponDialogFragmentDismissListener: DialogFragmentDismissListener? = null
    /**
     * Set only when isPopBuyPage is 1. Its onDismiss runs the showCouponDialog runnable, which
     * after its first run is null and so does nothing.
     */
    private var unlockDialogFragmentDismissListener: DialogFragmentDismissListener? = null
    // =======================协调参数===========================
    /**
     * 预告视频是否还要播放 该值为 true 证明已经播放完毕。
     * 为false 证明有预告视频，并且没有播放完毕
     */
    private var mPlayFinished = false

    /**
     * Incremented on each completion reported to playVideo's state listener.
     */
    private var playTimes: Int = 0

    /**
     * Created in showCouponDialog. couponDialogShowing reads it so that onBackPressed does not
     * finish while the dialog is up.
     */
    private var couponDialog: CouponDialogFragment? = null

    /**
     * showCouponDialog shows the coupon dialog only when this is non-null and its status is not 1.
     * For example, status 0 shows the dialog, while status 1 or null goes straight to
     * showUnlockFormalClass.
     */
    private var couponInfo: CouponInfo? = null
    /**
     * The value 1 makes showUnlockFormalClass open the unlock-course dialog first; any other value
     * skips it.
     */
    private var isPopBuyPage: Int = 0

    /**
     * Set in onRestart and cleared in onResume, so the player resumes only when coming back from
     * the stopped state, not on the first resume after onCreate.
     */
    private var hasRestart: Boolean = false

    /**
     * Searched by getBuyInfoByBuyId. If it is null or has no matching id, a default ReportCanBuy
     * is used.
     */
    private var canBuyInfo: ReportCanBuyInfo? = null

    /**
     * Set by result() when the report asks for a popup whose transport URL contains
     * "productDetails". goToStudyReportWeb reads it and clears it.
     */
    private var isNeedPopWindow: Boolean = false

    /**
     * Becomes true in a rootView.post after the popup is launched, so it turns true only after the
     * current main-thread work ends. onResume and onEvent both require it before navigating.
     */
    private var flagShowExperienceClassFinishDialog = false

    /**
     * True once result() has received a code "0" response. Navigation from the popup dismissal
     * waits for it.
     */
    private var hasLearnReportApiCalled: Boolean = false

    /**
     * Read from the "activity_id" extra (0 when absent) and passed on to the report page.
     */
    private var activityId: Int = 0

    /**
     * Built lazily on the first playback error and reused afterwards, so repeated errors never
     * stack dialogs.
     */
    private var loadErrorCommonDialog: CommonDialog? = null

    /**
     * Set by RouteDialogFragmentDismissEvent. It lets onResume finish the navigation when the
     * event came in while the activity was not resumed.
     */
    private var isExperienceClassFinishDialogDismissed: Boolean = false

    /**
     * The transport object w from the learn-report response. Its fields become the ARouter extras
     * in showExperienceClassFinishDialog.
     */
    private var commonPopWindow: CommonPopWindow? = null

    /**
     * Starts out true when no preview video id was passed, so a missing preview counts as already
     * watched.
     */
    private var previewVideoHasPlayed: Boolean = false

    /**
     * Starts out true when AppGlobals2.parentVideoUrl is empty, so with no parent video the
     * completion path goes straight to showCoupon.
     */
    private var parentVideoHasPlayed: Boolean = false

    /**
     * Direct preview URL. It is played when vodFlag is not 1 or when no Aliyun video id is
     * present.
     */
    private var mVideoUrl: String? = ""

    /**
     * Aliyun VOD id of the preview. playVideo also compares it with its playUrl to tell which
     * video completed.
     */
    private var previewVideoID: String? = ""

    /**
     * Built from the course title before the first "_" plus the session-name extra. For example,
     * "Math_12" and "Lesson 3" give "MathLesson 3", and a missing extra appends "null" through
     * Kotlin string concatenation.
     */
    private var courseName: String = ""

    /**
     * Reused by initPlayer for the non-VOD preview; playVideo builds a fresh UrlSource of its own.
     */
    private var urlSource: UrlSource = UrlSource()

    override fun getViewModelFactory(): ViewModelProvider.Factory? {
        return ViewModelFactoryHolder.provideFactory()
    }

    override fun getLayout(): Int {
        return R.layout.activity_study_report
    }

    /**
     * Registers with EventBus before initData, so the route dialog's dismiss event can be received
     * once the request and popup are under way. The analytics event records entry to the report
     * page.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FileLogger.debug(TAG, "onCreate")
        EventBus.getDefault().register(this)
        initData()
        playBgMusic(false)
        initListener()
        ReportUtils.reportWithSelfServer("second_course_finish_popup", "enter_the_learning_report_page")
    }

    override fun onStart() {
        super.onStart()
        FileLogger.debug(TAG, "onStart")
    }


    private fun initListener() {
        commonBack.setOnClickListenerWithEffect(this)
    }

    /**
     * Showing the overlay loads the Lottie file "lottie_loading.json" with images from the
     * "images" assets folder and sets the tip text, R.string.loading_text by default. Hiding it
     * also cancels the animation so it stops running off-screen.
     */
    private fun showLoadingView(isShow: Boolean, tipResId: Int = R.string.loading_text) {
        if (isShow) {
            loadingCl.visibility = View.VISIBLE
            loadingAv.imageAssetsFolder = "images"
            loadingAv.setAnimation("lottie_loading.json")
            loadingAv.playAnimWithoutSystemScaleValue(loadingAv)
            loadingTipFtv.text = getString(tipResId)
        } else {
            loadingCl.visibility = View.GONE
            loadingAv.cancelAnimation()
        }
    }

    /**
     * Used by playVideo when the player reports an error state. Retry calls reTry on the same
     * player view; Exit stops AudioPlayer and closes the activity.
     */
    private fun showErrorDialog() {

        FileLogger.debug(TAG, "showErrorDialog() called")

        //下载失败
        if (loadErrorCommonDialog == null) {
            loadErrorCommonDialog = CommonDialog
                .Builder(this)
                .setTitle(getString(R.string.load_error))
                .setMessage(getString(R.string.works_upload_tips))
                .setPositiveText(getString(R.string.common_retry))
                .setNegativeText(getString(R.string.exit))
                .setOnPositiveClickListener(object : CommonDialog.OnPositiveClickListener {
                    override fun onClick(dialog: Dialog) {
                        dialog.dismiss()
                        playViewPreview.reTry()
                    }
                })
                .setOnNegativeClickListener(object : CommonDialog.OnNegativeClickListener {
                    override fun onClick(dialog: Dialog) {
                        dialog.dismiss()
                        AudioPlayer.stop()
                        finish()
                    }
                })
                .create()

            loadErrorCommonDialog!!.show()

        } else if (!loadErrorCommonDialog!!.isShowing) {
            loadErrorCommonDialog?.show()
        }
    }

    override fun onRestart() {
        super.onRestart()
        FileLogger.debug(TAG, "onRestart")
        hasRestart = true

    }

    /**
     * Resumes the player only after a real restart and only while a video has not finished. The
     * second check covers the popup dismiss event arriving while the activity was paused, when
     * onEvent skipped navigating.
     */
    override fun onResume() {
        super.onResume()
        FileLogger.debug(TAG, "onResume")
        if (hasRestart && !mPlayFinished) {
            playViewPreview.onResume()
        }
        hasRestart = false
        FileLogger.debug(TAG, "onResume hasLearnReportApiCalled:$hasLearnReportApiCalled " +
                "flagShowExperienceClassFinishDialog:$flagShowExperienceClassFinishDialog isExperienceClassFinishDialogDismissed:$isExperienceClassFinishDialogDismissed")
        if (hasLearnReportApiCalled && flagShowExperienceClassFinishDialog && isExperienceClassFinishDialogDismissed) {
            goToStudyReportWeb()
        }
    }

    /**
     * Marks the route popup as dismissed. It navigates right away only if the activity is at least
     * RESUMED and both the report call and the popup flag are set; otherwise onResume does it
     * later.
     */
    @Subscribe
    fun onEvent(event: RouteDialogFragmentDismissEvent) {
        FileLogger.debug(TAG, "onEvent is called")
        isExperienceClassFinishDialogDismissed = true
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) && hasLearnReportApiCalled && flagShowExperienceClassFinishDialog) {
            goToStudyReportWeb()
        }
    }

    override fun onStop() {
        super.onStop()
        FileLogger.debug(TAG, "onStop")
        // Stops playback each time the activity stops, not only when it finishes.
        playViewPreview
            .onStop()
        // Posted on every stop, so the home screen refreshes even when this activity only goes to
        // the background.
        EventBus.getDefault().post(RefreshHomeEvent())
    }

    /**
     * Unregisters from EventBus, then stops audio and releases the player, the report web view and
     * any pending handler messages.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        FileLogger.debug(TAG, "onDestroy")
        AudioPlayer.stop()
        releasePlayer()
        studyReportWebView.destroy()
        mHandler.removeCallbacksAndMessages(null)
    }

    private fun releasePlayer() {
        playViewPreview
            .onDestroy()
    }

    private var mHandler: Handler = Handler()

    /**
     * initPreviewData must run first, because initPlayer, which runs after the request, reads the
     * video fields it fills. Only entry from SessionActivity makes the network request; any other
     * "from" value goes straight to showLearnReport.
     */
    private fun initData() {
        activityId = intent.getIntExtra("activity_id", 0)
        FileLogger.debug(TAG, "activityId:$activityId")
        initPreviewData()
        if (SessionActivity::class.java.simpleName == intent.getStringExtra("from")) {
            result()
        } else {
            showLearnReport()
        }
    }

    /**
     * On exactly API 26 the popup is a DialogFragment from "/dialog/routeDialog" with each field
     * passed separately, and null fields become null strings or 0 for to and mediaType. On any
     * other version the whole CommonPopWindow is passed as a Serializable to "/ui/RouteActivity".
     */
    private fun showExperienceClassFinishDialog() {
        FileLogger.debug(TAG, "showExperienceClassFinishDialog is called")
        val commonPopWindowTmp = commonPopWindow
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            val fragment = ARouter.getInstance()
                .build("/dialog/routeDialog")
                //跳转 imagdUrl voice_url   是否是MP4  播放逻辑区分   route url
                .withString("imgUrl", commonPopWindowTmp?.imgUrl)
                .withString("voiceUrl", commonPopWindowTmp?.voiceUrl)
                .withString("entrancemode", commonPopWindowTmp?.entranceMode)
                .withInt("to", commonPopWindowTmp?.to ?: 0)
                .withString("route", commonPopWindowTmp?.route)
                .withString("URL", commonPopWindowTmp?.url)
                .withInt("mediaType", commonPopWindowTmp?.mediaType ?: 0)
                .withString("mediaUrl", commonPopWindowTmp?.mediaUrl)
                .withString("buttonText", commonPopWindowTmp?.buttonText)
                .navigation(this) as DialogFragment
            fragment.show(supportFragmentManager, "commonDialogFragment")
        } else {
            ARouter.getInstance()
                .build("/ui/RouteActivity")
                .withSerializable("route", commonPopWindowTmp)
                .navigation()
        }

        // Posting the flag means it is set only after the current main-thread work, which includes
        // the isNeedPopWindow reset in goToStudyReportWeb.
        rootView
            .post {
                flagShowExperienceClassFinishDialog = true
            }
    }

    /**
     * Shows the status layout's loading state and requests the learn report for the current course
     * and user, with the result delivered on the main thread. A code "0" records the call and
     * picks either the popup path or showLearnReport. Any other code, or a thrown error, shows the
     * network-error page and tracks "enter_network_error_page" with the course title and
     * condition.
     */
    private fun result(){
        val loadingView = mStatusLayoutManager
        loadingView?.showLoading()
        ReportUtils.reportWithSelfServer("second_course_finish_popup", "learning_report_request_pop_up")
        mViewModel
                .learnReport(CourseManager.getInstance().courseId, AuthManager.getInstance().userId)
                .ioToMain()
                .subscribe({
                    // Loading is hidden and content shown only if the layout is still loading.
                    if (mStatusLayoutManager?.isLoading()!!) {
                        mStatusLayoutManager!!.hideLoading()
                        mStatusLayoutManager!!.showContent()
                    }

                    if (it.code == "0") {
                        FileLogger.debug(TAG, "接口回调成功 " +
                                "isNeedPop:${it.data?.isNeedPop} transport:${it.w}")

                        hasLearnReportApiCalled = true

                        val tmpReportInfo = it.data
                        val transport = it.w

                        // The popup path needs all of these: isNeedPop true, a non-null transport,
                        // and a URL containing "productDetails". A null URL gives null == true,
                        // which is false, so the code falls back to showLearnReport.
                        if (tmpReportInfo != null && tmpReportInfo.isNeedPop && transport != null
                                && transport.url?.contains("productDetails") == true) {
                            ReportUtils.reportWithSelfServer("second_course_finish_popup", "learning_report_return_pop_up")
                            isNeedPopWindow = true
                            commonPopWindow = it.w
                        } else {
                            showLearnReport()
                        }

                        // Runs after either branch, so playback decisions from SessionActivity
                        // happen whether or not a popup is pending.
                        initPlayer()

                    } else {
                        mStatusLayoutManager?.showNetworkError()
                        val reportMap = HashMap<String, String>()
                        reportMap["course"] = AppGlobals2.courseTitleWithOutCourseId
                        reportMap["condition"] = "学习报告"

                        ReportConstants.trackEvent("enter_network_error_page", ReportConstants.toJsonString(reportMap))
                    }
                }) {
                    it.printStackTrace()
                    FileLogger.debug(TAG, "learnReport() error $it")
                    mStatusLayoutManager?.showNetworkError()
                    val reportMap = HashMap<String, String>()
                    reportMap["course"] = AppGlobals2.courseTitleWithOutCourseId
                    reportMap["condition"] = "学习报告"

                    ReportConstants.trackEvent("enter_network_error_page", ReportConstants.toJsonString(reportMap))

                }
                .addTo(mDisposable)
    }

    /**
     * Shows loading again and reissues the same request; the flags are set afresh on success.
     */
    override fun onNetworkRetry() {
        FileLogger.debug(TAG, "onNetworkRetry() called")
        mStatusLayoutManager?.showLoading()
        result()
    }



    /**
     * Only entry from SessionActivity reads the video extras. The player and its background show
     * if any one of the preview id, preview URL or parent URL is non-empty. For example, an empty
     * id with the URL "a.mp4" and no parent video shows the player with both HasPlayed flags true.
     */
    private fun initPreviewData() {
        courseName = AppGlobals2.courseTitle.substringBefore("_") + (intent?.getStringExtra("course_session_name"))
        if (SessionActivity::class.java.simpleName == intent.getStringExtra("from")) {
            previewVideoID = intent.getStringExtra("key_video_ali_yun_id")
            mVideoUrl = intent.getStringExtra("key_video_url")

            FileLogger.debug(TAG, "initPreviewData previewVideoID: $previewVideoID")
            FileLogger.debug(TAG, "initPreviewData mVideoUrl: $mVideoUrl")
            FileLogger.debug(TAG, "initPreviewData parentBuyVideoUrl: ${AppGlobals2.parentBuyVideoUrl}")
            FileLogger.debug(TAG, "initPreviewData parentVideoUrl: ${AppGlobals2.parentVideoUrl}")

            if (!TextUtils.isEmpty(previewVideoID) || AppGlobals2.parentVideoUrl.isNotEmpty() || !TextUtils.isEmpty(mVideoUrl)) {
                playViewPreview
                    .visibility = View.VISIBLE
                playviewbg
                    .visibility = View.VISIBLE
            }
            previewVideoHasPlayed = TextUtils.isEmpty(previewVideoID)
            parentVideoHasPlayed = AppGlobals2.parentVideoUrl.isEmpty()
        }
    }

    //播放
    private fun initPlayer() {
        if (SessionActivity::class.java.simpleName == intent.getStringExtra("from")) {
            if (TextUtils.isEmpty(previewVideoID) && TextUtils.isEmpty(mVideoUrl)) {
                FileLogger.debug(TAG, "没有预告视频")
                previewVideoHasPlayed = true
                if (AppGlobals2.parentVideoUrl.isEmpty()) {
                    FileLogger.debug(TAG, "没有预告视频 ,也没有视频家长会")
                    showCoupon()
                } else {
                    FileLogger.debug(TAG, "没有预告视频 ,有视频家长会")
                    playParentVideo()
                }
            } else {//有预告课程
                FileLogger.debug(TAG, "有预告视频")
                if (ConfigManager.getInstance().vodFlag == 1 && !TextUtils.isEmpty(previewVideoID)) {
                    FileLogger.debug(TAG, "vodFlag == 1 同时aliVideoId 不为空， Vod 启用")
                    getAuthFromNet()
                } else {
                    FileLogger.debug(TAG, "Vod 不启用")
                    val url = mVideoUrl
                    FileLogger.debug(TAG, "url 播放:$url")
                    // When VOD is off and the URL is empty, no source is set, but the listeners
                    // below are still attached.
                    if (!TextUtils.isEmpty(url)) {
                        urlSource.setUri(url)
                        playViewPreview?.setLocalSource(
                            urlSource
                        )
                        playViewPreview?.visibility =
                            View.VISIBLE
                        playViewPreview?.setAutoPlay(true)
                        playViewPreview?.setShowLockBtn(false)
                        playViewPreview?.backButton?.visibility =
                            View.GONE
                    }
                }
                addTipListenerForPlay()
                // The player's own back button skips straight to the report through onBackPressed.
                playViewPreview?.backButton?.setOnClickListenerWithEffect {
                    onBackPressed()
                }
            }
        }
    }

    /**
     * Fetches a play auth for the preview id. On code "0" it builds a VidAuth through
     * VideoPlayUtils and hands it to the player with autoplay. A non-"0" code shows the player's
     * error tip with the server code and message; a failed request shows code "400".
     */
    private fun getAuthFromNet() {
        mViewModel
                .getVodAuth(previewVideoID!!)
                .ioToMain()
                .subscribe({
                    if (it.code == "0") {
                        val authBean = it.data as AuthBean

                        FileLogger.debug(TAG, "auth:${it.data!!.playAuth}")
                        val vidAuth = VideoPlayUtils.getVidAuth(previewVideoID!!, it.data!!.playAuth)
                        playViewPreview?.let {
                                    it.setAutoPlay(true)
                                    it.setAuthInfo(vidAuth)
                                    it.visibility = View.VISIBLE
                                    it.setShowLockBtn(false)
                                }
                    } else {
                        showLoadingView(false)
                        playViewPreview?.showErrorTipView(
                            it.code,
                            null,
                            it.msg
                        )
                    }
                },{
                    FileLogger.debug(TAG, "接口失败,播放url")

                    showLoadingView(false)
                    playViewPreview?.showErrorTipView(
                        "400",
                        null,
                        "网络错误"
                    )
                })
                .addTo(mDisposable)
    }

    /**
     * On prepared, it hides the loading overlay, picks auto bitrate and locks the screen. On
     * completion, it destroys the player, hides it and moves on to the report. playParentVideo
     * calls this before playVideo, which then sets its own play-state listener.
     */
    private fun addTipListenerForPlay() {
        playViewPreview
            ?.setOnPlayStateChangedListener(
            object : AliyunVodPlayerView.OnPlayStateChangedListener {
                override fun onPlayStateChanged(state: Int) {
                    //视频资源prepare成功
                    if (state == IPlayer.prepared) {
                        FileLogger.debug(TAG, "IPlayer.prepared")
                        showLoadingView(false)
                        playViewPreview?.selectAutoBitrateTrack()
                        playViewPreview?.lockScreen(true)
                    }
                    //视频结束播放
                    if (state == IPlayer.completion) {
                        FileLogger.debug(TAG, "IPlayer.completion")
                        playViewPreview?.onDestroy()
                        hidePlayer()
                        goToStudyReportWeb()
                    }
                }
            })

        playViewPreview
            ?.setOnErrorListener(object : IPlayer.OnErrorListener {
                // Only hides the loading overlay, so a playback error never leaves the spinner
                // covering the error tip.
                override fun onError(info: ErrorInfo?) {

                    showLoadingView(false)
                }
            })
        playViewPreview
            ?.setOnTipClickListener(object : TipsView.OnTipClickListener {
                override fun onStopPlay() {

                    FileLogger.debug(TAG, "onStopPlay")
                }

                // Restarts the same source and then calls start explicitly.
                override fun onRetryPlay(errorCode: String) {
                    FileLogger.debug(TAG, "onRetryPlay:$errorCode")
                    playViewPreview?.reTry()
                    playViewPreview?.start()
                }

                override fun onRefreshSts() {
                    FileLogger.debug(TAG, "onRefreshSts:")
                }

                override fun onReplay() {
                    FileLogger.debug(TAG, "onReplay:")
                }

                override fun onContinuePlay() {
                    FileLogger.debug(TAG, "onContinuePlay:")

                }

                override fun onWait() {
                    FileLogger.debug(TAG, "onWait:")

                }

                override fun onExit() {
                    FileLogger.debug(TAG, "onExit:")

                }

            })
        playViewPreview
            ?.setOnLoadingStatusListener(object : IPlayer.OnLoadingStatusListener {
                // Hides the overlay and makes sure the player is visible again after buffering.
                override fun onLoadingEnd() {
                    FileLogger.debug(TAG, "onLoadingEnd")
                    showLoadingView(false)
                    playViewPreview?.let {
                        it.visibility = View.VISIBLE
                    }
                }

                // Shows the loading overlay with the default tip while the player buffers.
                override fun onLoadingBegin() {
                    FileLogger.debug(TAG, "onLoadingBegin")
                    showLoadingView(true)


                }

                override fun onLoadingProgress(p0: Int, p1: Float) {
                    FileLogger.debug(TAG, "onLoadingProgress---p0:$p0 +    p1:$p1")

                }

            })
    }

    /**
     * Reached when no video is left to play. It hides the player and hands off to
     * goToStudyReportWeb.
     */
    private fun showCoupon() {
        FileLogger.debug(TAG, "showCoupon --> called")
        hidePlayer()
        goToStudyReportWeb()
    }

    /**
     * onBackPressed uses the player's visibility to choose between skipping to the report and
     * leaving.
     */
    private fun hidePlayer() {
        FileLogger.debug(TAG, "hidePlayer")
        playviewbg.visibility = View.GONE
        playViewPreview.visibility = View.GONE
    }

    /**
     * Error states open the retry/exit dialog. On completion it marks playback finished and
     * compares playUrl with previewVideoID to set one HasPlayed flag. For example, playing the
     * parent URL with previewVideoID "vid1" sets parentVideoHasPlayed. If previewVideoHasPlayed is
     * already true it then calls showCoupon; if the preview is unplayed, nothing further happens.
     */
    private fun playVideo(playUrl: String) {
        FileLogger.debug(TAG, "播放url:$playUrl")
        val urlSource = UrlSource()
        urlSource.uri = playUrl
        playViewPreview.setLocalSource(
            urlSource
        )
        playViewPreview
            .setOnPlayStateChangedListener(object :
                AliyunVodPlayerView.OnPlayStateChangedListener {
                override fun onPlayStateChanged(state: Int) {
                    if (state == IPlayer.error) {
                        FileLogger.error(TAG, "onPlayerError error:")
                        showErrorDialog()
                    } else if (state == IPlayer.completion) {
                        mPlayFinished = true
                        playTimes++
                        FileLogger.debug(TAG, "onPlayerStateChanged mPlayFinished: ")
                        if (playUrl == previewVideoID) {
                            FileLogger.debug(TAG, "onPlayerStateChanged previewVideoUrl: $playUrl")
                            previewVideoHasPlayed = true
                        } else {
                            FileLogger.debug(TAG, "onPlayerStateChanged url: $playUrl")
                            parentVideoHasPlayed = true
                        }
                        if (previewVideoHasPlayed) {
                            FileLogger.debug(
                                TAG,
                                "onPlayerStateChanged: $parentVideoHasPlayed"
                            )
                            // With both flags true nothing is left, so it navigates; otherwise the
                            // parent video starts next.
                            if (parentVideoHasPlayed) {
                                FileLogger.debug(
                                    TAG,
                                    "onPlayerStateChanged: parentVideoHasPlayed finish"
                                )
                                showCoupon()
                            } else {
                                FileLogger.debug(TAG, "onPlayerStateChanged: parentVideoStartPlay")
                                playParentVideo()
                            }
                        }

                    }
                }
            })
    }

    /**
     * Does nothing when the parent URL is empty. It turns off the controller, shows
     * startFormalClass and loops playback. Resetting mPlayFinished to false lets onResume resume
     * this video after a restart.
     */
    private fun playParentVideo() {
        if (!TextUtils.isEmpty(AppGlobals2.parentVideoUrl)) {
            addTipListenerForPlay()
            playVideo(AppGlobals2.parentVideoUrl)
            playViewPreview?.setUseController(false)
            startFormalClass.visibility = View.VISIBLE
            playViewPreview?.setLoop(true)
            playViewPreview?.setShowLockBtn(false)
            mPlayFinished = false

        }
    }


    /**
     * Runs showLearnTips only when the counter reaches exactly 2. For example, the first call
     * gives 1 and does nothing, the second gives 2 and runs it, and the third gives 3 and does
     * nothing. showLearnTips also clears itself after its run.
     */
    private fun canShowCouponDialog() {
        if (canShowCouponDialog.incrementAndGet() == 2) {
            showLearnTips?.run()
        }
    }

    /**
     * A visible player means a video is still pending, so back skips it and opens the report.
     * Otherwise the activity finishes unless the coupon dialog is showing, in which case back does
     * nothing here.
     */
    override fun onBackPressed() {
        FileLogger.debug(TAG, "onBackPressed " + playViewPreview.visibility)

        if (playViewPreview.visibility == View.VISIBLE) {
            hidePlayer()
            playViewPreview.onDestroy()
            goToStudyReportWeb()

        } else if (!couponDialogShowing()) {
            finish()
        }
    }

    /**
     * Acts only on entry from SessionActivity. Dismissing the coupon dialog moves on to
     * showUnlockFormalClass and sends the coupon request, whose result is ignored and whose errors
     * are only printed.
     */
    private fun showCouponDialog() {
        if (SessionActivity::class.java.simpleName == intent.getStringExtra("from")) {
            if (couponInfo != null && couponInfo?.status != 1) {//可以
                val info = couponInfo?.money
                couponDialog =
                    ARouter.getInstance()
                        .build("/dialog/CouponDialogFragment")
                        .withString("arg_param_money", info.toString())
                        .navigation(this) as CouponDialogFragment
                couponDialogFragmentDismissListener = object : DialogFragmentDismissListener {
                    override fun onDismiss(code: Int, dialog: DialogInterface) {
                        showUnlockFormalClass()
                        mViewModel
                                .coupon(AuthManager.getInstance().userId)
                                .ioToMain()
                                .subscribe({
                                }, {
                                    it.printStackTrace()
                                })
                                .addTo(mDisposable)
                    }
                }
                couponDialog?.setOnDismissListener(couponDialogFragmentDismissListener)
                couponDialog?.show(supportFragmentManager, "CouponDialogFragment")
            } else {
                showUnlockFormalClass()
            }
        }

    }

    /**
     * Buy entry id 1 supplies the unlock dialog's URL, background and button text, or empty
     * defaults when it is absent.
     */
    private fun showUnlockFormalClass() {
        FileLogger.debug(TAG, "showUnlockFormalClass: $isPopBuyPage")

        if (isPopBuyPage == 1) {

            unlockDialogFragmentDismissListener =
                    object : DialogFragmentDismissListener {
                        override fun onDismiss(code: Int, dialog: DialogInterface) {
                            showCouponDialog?.run()
                        }
                    }
            FileLogger.debug(TAG, "showUnlockFormalClass 111:")
            getBuyInfoByBuyId(1)
                    .let {
                        ARouter.getInstance()
                                .build("/dialog/UnlockCourseDialogFragment")
                                .withString("course_buy_url", it.buyUrl)
                                .withString("course_buy_bg_url", it.bgUrl)
                                .withString("course_buy_btn", it.btnText)
                                .withString("course_buy_FROM", javaClass.simpleName)
                                .navigation(this) as BaseDialogFragment<*>
                    }
                    .apply {
                        this.setOnDismissListener(unlockDialogFragmentDismissListener)
                        this.show(supportFragmentManager, "UnlockDialogFragment")
                    }
        } else {
            FileLogger.debug(TAG, "showUnlockFormalClass 000: ")
            showCouponDialog?.run()
        }
    }

    /**
     * Returns the first entry whose id matches. A null list, a null canBuyInfo or no match gives a
     * new default ReportCanBuy, never null.
     */
    private fun getBuyInfoByBuyId(id: Int): ReportCanBuy {
        canBuyInfo?.canBuyList?.forEach {
            if (it.id == id) {
                return it
            }
        }
        return ReportCanBuy()
    }

    /**
     * True only when the coupon dialog exists and its underlying Dialog is showing; any exception
     * counts as not showing.
     */
    private fun couponDialogShowing(): Boolean {
        try {
            return couponDialog != null && couponDialog?.dialog != null && couponDialog?.dialog?.isShowing!!
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }

    }

    /**
     * Running it only sets the property to null, so every later showCouponDialog?.run() is a
     * no-op.
     */
    private var showCouponDialog: Runnable? = object : Runnable {
        override fun run() {
            showCouponDialog = null
        }
    }

    /**
     * showCouponDialog() here calls the method, not the Runnable property of the same name,
     * because a Runnable has no invoke operator. It clears itself so the dialog chain starts at
     * most once.
     */
    private var showLearnTips: Runnable? = object : Runnable {
        override fun run() {
            showCouponDialog()
            showLearnTips = null
        }
    }

    private var canShowCouponDialog = AtomicInteger(0) // 0 表示 初始状态， 表示 两个都没有完成，1 表示 完成其中一个 2 表示完成

    /**
     * Bumps the coupon counter. From SessionActivity it posts ShowDialogEvent(2, courseId) and
     * leaves navigation to the video flow. From MaodouLovePoemCourseActivity or CourseActivity it
     * marks playback finished, hides the player and goes to the report at once. Any other "from"
     * value stops after the counter.
     */
    private fun showLearnReport() {

        FileLogger.debug(TAG, "showLearnReport: ")
        FileLogger.debug(TAG, "从哪里跳入--->" + intent.getStringExtra("from"))
        canShowCouponDialog()
        if (SessionActivity::class.java.simpleName == intent.getStringExtra("from")) {
            EventBus.getDefault().post(ShowDialogEvent(2, CourseManager.getInstance().courseId))
        }
        if (MaodouLovePoemCourseActivity::class.java.simpleName == intent.getStringExtra("from") || (CourseActivity::class.java.simpleName == intent.getStringExtra(
                "from"
            ))
        ) {
            mPlayFinished = true
            hidePlayer()
            goToStudyReportWeb()
        }

    }

    private fun goToStudyReportWeb() {
        FileLogger.debug(TAG, "goToStudyReportWeb is called isNeedPopWindow:$isNeedPopWindow")
        // The first call with a pending popup only shows it and clears the flag. The next call,
        // from the popup's dismiss event (or onResume if the page was left), takes the else
        // branch, opens the report page and finishes this activity.
        if (isNeedPopWindow) {
            showExperienceClassFinishDialog()
            isNeedPopWindow = false
        } else {
            // This local name is only the title before the first "_". For example, "Math_12" gives
            // "Math", without the session name that the courseName field holds.
            val courseName = AppGlobals2.courseTitle.substringBefore("_")
            ARouter.getInstance()
                .build("/ui/StudyReportTVViewActivity")
                .withString("course_session_name", courseName)
                .withString("from", intent.getStringExtra("from"))
                .withInt("activity_id", activityId)
                .navigation(this)

            // Finishing removes this screen from the back stack, so back from the report does not
            // return here.
            finish()
        }
    }

    /**
     * Only commonBack is registered with this listener; its click behaves like the system back
     * key.
     */
    override fun onClick(v: View?) {
        if (v == commonBack) {
            onBackPressed()
        }
    }

    companion object {
        private const val TAG = "StudyReportActivity"
    }
}
