/*
 * A full-screen popup shows an image, a video or a Lottie animation, then sends the user on
 * according to a target type when they tap it. Its settings come from a serialized CanBuy bean in
 * the arguments or, if that is absent, from separate bundle keys. onViewCreated calls parseIntent,
 * which fills the fields and picks a display path, and then initListener, which wires the buttons.
 * The show methods can set dataMissing and dismiss early, and that flag suppresses the open
 * report. doAction handles every tap, reports it and closes the dialog, and the lifecycle
 * overrides pass pause, resume and destroy on to the player.
 */
package com.baijiahulian.maodou.dialog

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.airbnb.lottie.LottieDrawable
import com.airbnb.lottie.LottieListener
import com.aliyun.player.IPlayer
import com.aliyun.player.source.UrlSource
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.app.ReportConstants
import com.ixtavan.ei.common.animation.playAnimWithoutSystemScaleValue
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.base.BaseActivity
import com.ixtavan.ei.common.logging.FileLogger
import com.ixtavan.ei.common.logging.NetWorkUtil
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.baijiahulian.maodou.common_log.ReportUtils
import com.baijiahulian.maodou.data.vo.CanBuy
import com.baijiahulian.maodou.home.HomePoemActivity
import com.baijiahulian.maodou.ui.manager.CourseManager
import com.baijiahulian.maodou.utils.AudioPlayer
import com.baijiahulian.maodou.wxapi.WeChatConstants
import com.baijiahulian.maodou.wxapi.WeChatSkip
import com.baijiahulian.tvmaodou.R
import com.bumptech.glide.Glide
import com.device.info.util.Machine
import kotlinx.android.synthetic.main.fragment_img_dialog.*
import org.greenrobot.eventbus.EventBus

class RouteDialogFragment : BaseDialogFragment<BaseViewModel>() {
    /**
     * Non-null only when the arguments carried "can_buy_bean". It decides whether closing posts
     * ActivityCourseGuideDialogCloseEvent, whether a TO_APP tap can open the activity course, and
     * whether onDestroyView finishes the host activity.
     */
    private var activityBean: CanBuy? = null
    /**
     * Holds IMG, VIDEO or LOTTIE; any other value, including the default 0, falls back to the
     * image path in parseIntent.
     */
    private var mediaType: Int = 0
    private var targetType: Int = 0
    /**
     * Set by showImg, showVideo or showLottie when the URL they need is empty. onViewCreated reads
     * it after parseIntent to skip the popup report.
     */
    private var dataMissing: Boolean = false
    private var route: String = ""
    private var url: String = ""
    private var voiceUrl: String = ""
    private var videoUrl: String = ""
    private var lottieUrl: String = ""
    private var imgUrl: String = ""
    private var entranceMode: String = ""
    private var buttonText: String = ""

    companion object {
        private const val TAG = "RouteDialogFragment"

        /**
         * Bundle keys for the path without a bean; the link itself is read under the literal key
         * "URL", which has no constant here.
         */
        const val MEDIA_TYPE = "mediaType"
        const val TO = "to"
        const val ROUTE = "route"
        const val VOICE_URL = "voiceUrl"
        const val ENTRANCEMODE = "entrancemode"
        const val IMG_URL = "imgUrl"
        const val MEDIA_URL = "mediaUrl"
        const val LOTTIE_URL = "lottieUrl"
        const val BUTTON_TEXT = "buttonText"

        /**
         * Values of mediaType as read in parseIntent.
         */
        const val IMG = 1
        const val VIDEO = 2
        const val LOTTIE = 3

        /**
         * 默认
         */
        const val TO_DEFAULT = 0

        /**
         * app路由
         */
        const val TO_APP = 1

        /**
         * 跳到小程序
         */
        const val TO_WX = 2

        /**
         * app h5
         */
        const val TO_APP_H5 = 3
    }


    override fun needFullScreen(): Boolean {
        return true
    }

    override fun needShowGuideView(oldFocus: View?, newFocus: View?): Boolean {
        return false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return LayoutInflater.from(context).inflate(R.layout.fragment_img_dialog, container, true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A transparent window background leaves only the inflated layout visible.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        parseIntent()
        initListener()
        // The report is skipped when a show method already dismissed for lack of a URL.
        if (!dataMissing) {
            // The source joins route and url with an underscore; for example route "/a/b" and an
            // empty url give "/a/b_".
            val hashMap: HashMap<String, String> = hashMapOf(
                "source" to "${route}_${url}",
                "entrance_mode" to entranceMode
            )
            ReportUtils.reportWithSelfServer("second_course_finish_popup", "pop_up_window", hashMap)
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        FileLogger.debug(TAG, "通用弹窗 onDismiss")
        // Only HomePoemActivity gets background music back, which pairs with showVideo turning it
        // off there.
        when (requireActivity()) {
            is HomePoemActivity -> (requireActivity() as BaseActivity).playBgMusic(true)
        }
        // Posted on every dismissal, whatever the reason.
        EventBus.getDefault().post(RouteDialogFragmentDismissEvent())
    }

    /**
     * 添加视频时长
     */
    private fun addTimeInterval(hashMap: HashMap<String, String>) {
        // The player is visible only in video mode, so image and Lottie reports carry no
        // time_interval.
        if (dialogPlayer.visibility == View.VISIBLE) {
            try {
                // currentPosition is divided by 1000 and truncated to seconds, so 12500 becomes
                // 12; a null player gives -1.
                val timeInterval = dialogPlayer?.currentPosition?.let {
                    (it / 1000).toInt()
                } ?: -1
                hashMap["time_interval"] = timeInterval.toString()
            } catch (e: Exception) {
                FileLogger.error(TAG, "e.error:${e.message}")
            }
        }
    }

    private fun parseIntent() {
        FileLogger.debug(TAG, "parseIntent is called")
        // The bean path wins whenever the serialized entry exists; otherwise each field comes from
        // its own bundle key.
        arguments?.getSerializable("can_buy_bean")?.let {
            FileLogger.debug(TAG, "从活动弹窗过来")
            activityBean = it as CanBuy
            mediaType = activityBean?.mediaType ?: 0
            targetType = activityBean?.targetType ?: 0
            route = activityBean?.route ?: ""
            url = activityBean?.url ?: ""
            voiceUrl = activityBean?.voiceUrl ?: ""
            entranceMode = activityBean?.entranceMode ?: ""
            imgUrl = activityBean?.imgUrl ?: ""
            videoUrl = activityBean?.videoUrl ?: ""
            lottieUrl = activityBean?.lottieUrl ?: ""
            buttonText = activityBean?.buttonText ?: ""
        } ?: kotlin.run {
            FileLogger.debug(TAG, "之前通用弹窗过来")
            // getInt returns 0 for a missing key, which means TO_DEFAULT and the fallback image
            // path.
            mediaType = arguments?.getInt(MEDIA_TYPE) ?: 0
            targetType = arguments?.getInt(TO) ?: 0
            route = arguments?.getString(ROUTE) ?: ""
            url = arguments?.getString("URL") ?: ""
            voiceUrl = arguments?.getString(VOICE_URL) ?: ""
            entranceMode = arguments?.getString(ENTRANCEMODE) ?: ""
            imgUrl = arguments?.getString(IMG_URL) ?: ""
            videoUrl = arguments?.getString(MEDIA_URL) ?: ""
            lottieUrl = arguments?.getString(LOTTIE_URL) ?: ""
            buttonText = arguments?.getString(BUTTON_TEXT) ?: ""
        }
        FileLogger.debug(TAG, "mediaType:${mediaType}")
        // The image, Lottie and fallback paths also play the voice clip, but the video path does
        // not.
        when (mediaType) {
            IMG -> {
                FileLogger.debug(TAG, "type img")
                showImg()
                playVoice()
            }
            VIDEO -> {
                FileLogger.debug(TAG, "type video")
                showVideo()
            }
            LOTTIE -> {
                FileLogger.debug(TAG, "type lottie")
                showLottie()
                playVoice()
            }
            else -> {
                FileLogger.debug(TAG, "type else")
                showImg()
                playVoice()
            }
        }
    }

    private fun initListener() {
        // Closing reports the close, and posts the activity close event only when activityId is
        // nonzero and courseInfo is present.
        closeImgBtn?.setOnClickListenerWithEffect {
            val hashMap = hashMapOf("entrance_mode" to entranceMode)
            addTimeInterval(hashMap)
            ReportUtils.reportWithSelfServer(
                "second_course_finish_popup",
                "Close_pop_up_window",
                hashMap
            )
            activityBean?.apply {
                if (activityId != 0 && activityBean?.courseInfo != null) {
                    FileLogger.debug(TAG, "发送活动弹窗关闭事件")
                    EventBus.getDefault().post(ActivityCourseGuideDialogCloseEvent())
                }
            }
            dismiss()
        }

        // Tapping the image runs the same action as the confirm button.
        dialogImg?.setOnClickListener {
            doAction()
        }
        // Replay hides its own button and restarts from videoUrl, so the time_interval reported
        // afterwards is read after the restart.
        reStartBtn?.setOnClickListenerWithEffect {
            reStartBtn?.visibility = View.GONE
            startPlayback(videoUrl)
            val hashMap = hashMapOf("entrance_mode" to entranceMode)
            addTimeInterval(hashMap)
            ReportConstants.report(
                "Click_the_replay_button", ReportConstants.getProperty(hashMap)
            )
        }
        sureButton?.setOnClickListenerWithEffect {
            // The video is paused before doAction, which navigates and dismisses.
            dialogPlayer?.pause()
            doAction()
            val hashMap = hashMapOf("entrance_mode" to entranceMode)
            addTimeInterval(hashMap)
            ReportConstants.report(
                "Click_the_video_view_details_button",
                ReportConstants.getProperty(hashMap)
            )
        }
        // The animation is paused before doAction dismisses.
        dialogLottieView.setOnClickListenerWithEffect {
            dialogLottieView.pauseAnimation()
            doAction()
        }
    }

    /**
     * 开始播放
     */
    private fun startPlayback(url: String) {
        // Loop is off, so the completion listener set in showVideo can fire and show the replay
        // button.
        val alivcSource = UrlSource()
        alivcSource.setUri(url)
        dialogPlayer?.setLocalSource(alivcSource)
        dialogPlayer?.setLoop(false)
        dialogPlayer?.start()
    }

    private fun showVideo() {
        FileLogger.debug(TAG, "showVideo videoUrl:${videoUrl}")
        // With no video URL the dialog closes at once and dataMissing suppresses the open report.
        if (TextUtils.isEmpty(videoUrl)) {
            FileLogger.debug(TAG, "后端下发videoUrl为空")
            dataMissing = true
            dismiss()
            return
        }
        // On HomePoemActivity background music is stopped during the video; onDismiss turns it
        // back on.
        when (requireActivity()) {
            is HomePoemActivity -> (requireActivity() as BaseActivity).playBgMusic(false)
        }
        dialogPlayer?.visibility = View.VISIBLE
        sureButton?.visibility = View.VISIBLE
        sureButtonBg?.visibility = View.VISIBLE
        dialogPlayer?.setAddControlView(false)
        // Without a button text from the bean or bundle, a fixed default label is used.
        if (buttonText.isNotEmpty()) {
            sureButton?.text = buttonText
        } else {
            FileLogger.debug(TAG, "后端下发buttonText 为空")
            sureButton?.text = "了解一下"
        }
        dialogPlayer
            ?.setOnCompletionListener(object : IPlayer.OnCompletionListener {
                override fun onCompletion() {
                    FileLogger.debug(TAG, "视频播放完成")
                    // The replay button appears only after playback ends.
                    reStartBtn.visibility = View.VISIBLE
                }
            })
        startPlayback(videoUrl)
    }

    private fun showImg() {
        FileLogger.debug(TAG, "showImg imgUrl:${imgUrl}")
        // With no image URL the dialog closes at once and the open report is skipped.
        if (imgUrl.isEmpty()) {
            FileLogger.debug(TAG, "后端下发imgUrl 为空")
            dataMissing = true
            dismiss()
            return
        }
        dialogImg?.visibility = View.VISIBLE
        Glide.with(requireActivity())
            .load(imgUrl).into(dialogImg)
    }

    /**
     * 跳转到活动对应的课程
     */
    private fun goToActivityCourse(bean: CanBuy?) {
        // Without courseInfo nothing happens, though doAction still reports and dismisses
        // afterwards.
        if (bean?.courseInfo == null) {
            FileLogger.debug(TAG, "bean?.courseInfo == null")
            return
        }
        val courseInfo = bean.courseInfo!!
        // The current course id is set before navigating. The route then receives the course
        // fields, with week_type fixed at 0 and activity_id taken from the bean.
        CourseManager.instance.setCurrentCourseId(courseInfo.courseId)
        ARouter.getInstance().build(route)
            .withInt("course_id", courseInfo.courseId)
            .withInt("course_week_id", courseInfo.weekId)
            .withInt("week_type", 0)
            .withLong("course_version", courseInfo.version)
            .withString("course_title", courseInfo.title)
            .withString("course_session_name", courseInfo.sessionName)
            .withString("course_url", courseInfo.url)
            .withString("subject", "mei_flower")
            .withInt("activity_id", bean.activityId)
            .navigation(requireActivity())
    }

    private fun showLottie() {
        FileLogger.debug(TAG, "非测试环境")
        // If the manufacturer matches any of three fixed strings, a static image is shown instead
        // of the animation.
        val isMusic = Machine.getManufacturer(requireContext()) == "xiaoai" ||
                Machine.getManufacturer(requireContext()) == "xiaodu" ||
                Machine.getManufacturer(requireContext()) == "tmall"
        FileLogger.debug(TAG, "isMusic:$isMusic")
        if (isMusic) {
            FileLogger.debug(TAG, "是音响，显示图片，不显示lottie")
            // On these devices the image URL is required; if it is empty the dialog closes and
            // dataMissing is set.
            if (imgUrl.isEmpty()) {
                FileLogger.debug(TAG, "后端下发imgUrl为空")
                dataMissing = true
                dismiss()
                return
            }
            dialogImg.visibility = View.VISIBLE
            Glide.with(requireContext())
                .load(imgUrl)
                .into(dialogImg)
        } else {
            dialogLottieView.visibility = View.VISIBLE
            // A remote animation restarts forever. A load failure dismisses without setting
            // dataMissing, so the open report may already have been sent.
            if (lottieUrl.isNotEmpty()) {
                FileLogger.debug(TAG, "后端下发lottieUrl不为空")
                dialogLottieView.setAnimationFromUrl(lottieUrl)
                dialogLottieView
                    .setFailureListener(LottieListener<Throwable> {
                        FileLogger.debug(TAG, "lottieUrl 下载失败")
                        dismiss()
                    })
                dialogLottieView
                    .repeatMode = LottieDrawable.RESTART
                dialogLottieView.repeatCount =
                    LottieDrawable.INFINITE
                dialogLottieView
                    .playAnimWithoutSystemScaleValue(dialogLottieView)
            } else {
                FileLogger.debug(TAG, "后端下发lottieUrl为空")
                // With no animation URL the image, if any, is loaded into the Lottie view itself,
                // and that view's click listener still works.
                if (imgUrl.isEmpty()) {
                    FileLogger.debug(TAG, "后端下发lottieUrl为空 同时imgUrl为空")
                    dataMissing = true
                    dismiss()
                } else {
                    FileLogger.debug(TAG, "后端下发lottieUrl为空 同时imgUrl不空")
                    Glide.with(requireActivity())
                        .load(imgUrl)
                        .into(dialogLottieView)
                }
            }
        }
    }

    private fun playVoice() {
        // The voice clip plays only when the network is connected and voiceUrl is not empty.
        if (!NetWorkUtil.isConnected()) {
            return
        }
        if (voiceUrl.isNotEmpty()) {
            AudioPlayer.play(voiceUrl, 2)
        }
    }

    /**
     * 根据targetType确定动作
     */
    private fun doAction() {
        FileLogger.debug(TAG, "doAction is called")
        // TO_DEFAULT only logs, so a tap just reports and closes.
        when (targetType) {
            TO_DEFAULT -> {
                FileLogger.debug(TAG, "TO_DEFAULT")
            }
            TO_APP -> {
                FileLogger.debug(TAG, "TO_APP route:$route")
                // TO_APP needs a non-empty route that contains "/". With courseInfo on the bean it
                // opens the activity course; otherwise it navigates to the route alone.
                if (isNotEmpty(route)) {
                    if (route.contains("/")) {
                        if (activityBean?.courseInfo != null) {
                            FileLogger.debug(TAG, "activityBean.courseInfo != null")
                            goToActivityCourse(activityBean)
                        } else {
                            FileLogger.debug(TAG, "activityBean.courseInfo == null")
                            ARouter.getInstance().build(route).navigation(requireContext())
                        }
                    } else {
                        FileLogger.debug(TAG, "TO_APP route 为空")
                    }
                } else {
                    FileLogger.debug(TAG, "TO_APP route 为空")
                }
            }
            TO_WX -> {
                FileLogger.debug(TAG, "TO_WX route:$route")
                if (isNotEmpty(route)) {
                    // The mini program path is the route with WeChatConstants.NOTICE_WECHAT_ENV
                    // appended.
                    WeChatSkip.skipToWeChatMiniProgram("$route${WeChatConstants.NOTICE_WECHAT_ENV}")
                }
            }
            TO_APP_H5 -> {
                FileLogger.debug(TAG, "TO_APP_H5 link:$url")
                if (isNotEmpty(url)) {

                    // H5 links open through a fixed route, with the link passed as the "url"
                    // extra.
                    ARouter.getInstance().build("/ui/TvPayActivity")
                        .withString("url", url).navigation(requireActivity())
                } else {
                    FileLogger.debug(TAG, "TO_APP_H5 url 为空")
                }
            }
        }
        // Every target, whether it succeeded or was skipped, ends with this click report and a
        // dismiss.
        val hashMap: HashMap<String, String> = hashMapOf(
            "source" to "${route}_${url}", "entrance_mode" to entranceMode
        )

        ReportConstants.report("click_pop_up_window", ReportConstants.getProperty(hashMap))
        dismiss()
    }

    private fun isNotEmpty(str: String?): Boolean {
        // Returns false for both null and "".
        return str.isNullOrEmpty().not()
    }

    /**
     * 资源释放
     */
    override fun onDestroyView() {
        super.onDestroyView()
        FileLogger.debug(TAG, "onDestroyView")
        //销毁播放器
        dialogPlayer?.onDestroy()
        //释放lottie
        dialogLottieView?.let {
            it.cancelAnimation()
        }
        // On the bundle path, with no bean, the host activity is finished as well, except on API
        // level 26.
        if (activityBean == null) {
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
                requireActivity().finish()
            }
        }
    }

    override fun onStop() {
        super.onStop()
        FileLogger.debug(TAG, "onStop")
        // The player is forwarded onStop and onResume only when it is visible, that is, in video
        // mode.
        if (dialogPlayer?.visibility == View.VISIBLE) {
            dialogPlayer?.onStop()
        }
    }

    override fun onResume() {
        super.onResume()
        FileLogger.debug(TAG, "onResume")
        if (dialogPlayer?.visibility == View.VISIBLE) {
            dialogPlayer?.onResume()
        }

    }


}
