/*
 * Base activity for course sessions that runs a chain of transition callbacks and reports answer
 * results. When the transition Lottie animation ends, the cloud-enter and cloud-exit listeners
 * fire directly one after the other, calling the subclass hooks cloudEnterAnimEnd and then
 * cloudExitAnimEnd. report adds magic stones to the shared AppGlobals2 counter. If there is a
 * recording, it first uploads the audio to OSS, then sends the result through the
 * CourseDataViewModel, whose outcome sets or clears the shared stone-limit flag. All Rx
 * subscriptions are added to compositeDisposable.
 */
package com.baijiahulian.maodou.ui

import android.animation.Animator
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.airbnb.lottie.LottieAnimationView
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.ixtavan.ei.common.http.exception.ApiException
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.config.ConfigManager
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.common.animation.addTo
import com.ixtavan.ei.common.animation.ioToMain
import com.ixtavan.ei.common.logging.FileLogger
import com.ixtavan.ei.common.logging.NetWorkUtil as NetworkUtil
import com.baijiahulian.maodou.MainApplication
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.course.resource.CourseInfo
import com.baijiahulian.maodou.course.resource.CourseManager
import com.baijiahulian.maodou.course.viewmodel.CourseViewModel
import com.baijiahulian.maodou.spine.BaseSpineActivity
import com.baijiahulian.maodou.utils.AppGlobals2
import com.baijiahulian.maodou.utils.AudioPlayer
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import com.baijiahulian.maodou.viewmodel.CourseDataViewModel
import io.reactivex.Observable
import java.io.File
import java.util.Timer
import java.util.concurrent.TimeUnit

/**
 * The superclass is given BaseViewModel whatever VM is. Methods below cast mViewModel to
 * CourseDataViewModel, so a subclass must supply one, or upload and report throw
 * ClassCastException.
 */
abstract class BaseSessionActivity<VM : BaseViewModel> : BaseSpineActivity<BaseViewModel>() {

    private var tipsTimer: Timer? = null
    /**
     * Cleared by resetTipsTimer and onDestroy; nothing in this class sets it to true.
     */
    var hasClicked: Boolean = false
    private var titleAudioHasPlayed = false
    var courseInfo: CourseInfo = CourseInfo()
    /**
     * Created on first access and scoped to this activity through the shared factory, so every
     * call here gets the same instance.
     */
    val courseViewModel: CourseViewModel by lazy {
        ViewModelProvider(this, ViewModelFactoryHolder.getFactory()).get(CourseViewModel::class.java)
    }

    companion object {
        @Suppress("PropertyName", "unused")
        const val ADD_MAGIN_STONE_TIME = 900L

        private const val TAG = "BaseCourseActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        playBgMusic(false)
    }


    override fun onDestroy() {
        super.onDestroy()
        // Cancels any pending timer and clears both flags so a later session starts from a clean
        // state.
        cancelTipsTimer()
        hasClicked = false
        titleAudioHasPlayed = false
    }


    /**
     * Start of the transition chain: once the transition animation this listener is attached to
     * ends, the cloud-enter and cloud-exit steps run.
     */
    var lottieTransitionListener: Animator.AnimatorListener =
        object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator?) {
                FileLogger.debug(TAG, "onAnimationStart:lottieTransitionListener ")
            }

            override fun onAnimationEnd(animation: Animator?) {
                FileLogger.debug(TAG, "onAnimationEnd: lottieTransitionListener")
                //NOTE: 云朵开始进场,  Callback = 云朵开始进场
                showCloudEnter()
            }

            override fun onAnimationCancel(animation: Animator?) {

            }

            override fun onAnimationRepeat(animation: Animator?) {
            }
        }
    private val cloudEnterAnimListener: Animator.AnimatorListener =
        object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator?) {
                FileLogger.debug(TAG, "onAnimationStart: cloudEnterAnimListener")
            }

            override fun onAnimationEnd(animation: Animator?) {
                FileLogger.debug(TAG, "onAnimationEnd: cloudEnterAnimListener")
                // Audio is stopped before the subclass hook runs, so the hook can start its own
                // sound without overlap.
                AudioPlayer.stop()
                cloudEnterAnimEnd()
                // showCloudClose runs cloudExitAnimEnd synchronously, so the exit hook finishes
                // before the transition view below is hidden.
                showCloudClose()
                // The layout must contain R.id.lottieTransition, or findViewById returns null and
                // setting visibility throws.
                val lottieTransition =
                    findViewById<LottieAnimationView>(R.id.lottieTransition)
                lottieTransition.visibility = View.GONE
            }

            override fun onAnimationCancel(animation: Animator?) {

            }

            override fun onAnimationRepeat(animation: Animator?) {
            }
        }

    /** The course card being played: its type (the transition's kind) and sessions go to courseViewModel */
    fun initCourseSession(courseInfo: CourseInfo) {
        // The card is stored before the view model is filled, so the type and session list always
        // come from the card kept in courseInfo.
        this.courseInfo = courseInfo
        courseViewModel.sessionType = courseInfo.type
        courseViewModel.sessionList = courseInfo.sessions
    }

    // 云朵出场动画 onAnimationEnd 的时候继续后续逻辑
    abstract fun cloudEnterAnimEnd()

    private val cloudExitAnimListener: Animator.AnimatorListener =
        object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator?) {
                FileLogger.debug(TAG, "onAnimationStart: cloudExitAnimListener")
            }

            override fun onAnimationEnd(animation: Animator?) {

                FileLogger.debug(TAG, "onAnimationEnd: cloudExitAnimListener")
                cloudExitAnimEnd()
            }

            override fun onAnimationCancel(animation: Animator?) {

            }

            override fun onAnimationRepeat(animation: Animator?) {
            }
        }

    // 云朵退场动画 onAnimationEnd的时候继续后续逻辑
    abstract fun cloudExitAnimEnd()

    fun cancelTipsTimer() {
        FileLogger.debug(TAG, "cancelTipsTimer")
        // A null check keeps repeated calls harmless: the second call finds tipsTimer already
        // null.
        if (tipsTimer != null) {
            tipsTimer!!.cancel()
            tipsTimer = null
        }
    }

    fun resetTipsTimer() {
        FileLogger.debug(TAG, "resetTipsTimer")
        // Flags are cleared before the timer is cancelled; both steps also run on onDestroy.
        hasClicked = false
        titleAudioHasPlayed = false
        cancelTipsTimer()
    }


    private fun showCloudEnter() {
        FileLogger.debug(TAG, "showCloudEnter: ")
        //NOTE: 开始云朵消失，  Callback = 云朵消失
        cloudEnterAnimListener.onAnimationEnd(null)
    }

    private fun showCloudClose() {
        FileLogger.debug(TAG, "showCloudClose: ")
        //NOTE: 开始退场 ，   Callback = cloudExitAnimEnd  ->结束关闭 回调END的地方
        cloudExitAnimListener.onAnimationEnd(null)
    }


    /**
     * A null file is ignored. An empty or null dir2 falls back to "feihua". Failures are only
     * printed, and the request is tied to compositeDisposable.
     */
    fun upload(file: File?) {
        if (file != null) {
            // The folder comes from ConfigManager and is passed unchanged to the view model's
            // upload, along with the file.
            var dir = ConfigManager.getInstance().dir
            if (TextUtils.isEmpty(dir)) {
                dir = "feihua"
            }
            (mViewModel as CourseDataViewModel).upload(dir, file)
                .ioToMain()
                .subscribe({
                    FileLogger.debug(TAG, "upload 上传成功: ${it.url}")
                }, {
                    it.printStackTrace()
                })
                .addTo(compositeDisposable)
        }

    }

    fun report(
        sessionId: Int,
        uid: String,
        questionId: Int,
        qTypeId: Int,
        stoneVal: Int,
        voiceResult: String,
        voiceUrl: String,
        requestId: String,
        score: Int,
        learnDuration: Long
    ) {

        FileLogger.debug(TAG, "report called score:$score voiceUrl:$voiceUrl")

        // While the limit flag is set, no stones are added and the counter is not refreshed, but
        // the result is still reported. A successful report clears the flag again.
        if (!AppGlobals2.magicStoneUpToLimit) {
            //NOTE: 魔法值累加了，
            AppGlobals2.magicStoneNumber = AppGlobals2.magicStoneNumber + stoneVal
            // The counter text is refreshed after ADD_MAGIN_STONE_TIME (900 ms), not immediately.
            // Disposing compositeDisposable cancels the refresh.
            Observable.timer(ADD_MAGIN_STONE_TIME, TimeUnit.MILLISECONDS)
                .ioToMain()
                .subscribe {
                    //NOTE: 更新魔法值
                    val magicStoneNumberTextView =
                        findViewById<TextView>(R.id.magicStoneNumber)
                    // Shows the total at the time the timer fires. For example, a total of 10 plus
                    // stoneVal 3 displays "13" after 900 ms.
                    magicStoneNumberTextView.text = AppGlobals2.magicStoneNumber.toString()
                }
                .addTo(compositeDisposable)
        }

        FileLogger.debug(TAG, "report voiceResult: $voiceResult")
        FileLogger.debug(TAG, "report voiceUrl: $voiceUrl")

        // With no recording there is nothing to upload, so the result is reported at once with the
        // empty voiceUrl.
        if (voiceUrl.isEmpty()) {
            reportInternal(
                sessionId,
                uid,
                questionId,
                qTypeId,
                stoneVal,
                voiceResult,
                voiceUrl,
                requestId,
                score,
                learnDuration
            )
        } else {
            // Stays 0 when the course for AppGlobals2.courseTitle is not cached or has no model.
            var courseId = 0

            val courseResource =
                CourseManager.getCourseFromCache(AppGlobals2.courseTitle)
            if (courseResource != null) {
                val courseModel = courseResource.courseModel
                if (courseModel != null) {
                    courseId = courseModel.courseId
                }
            }
            FileLogger.debug(
                TAG,
                "uploadToOss courseId: $courseId net: ${NetworkUtil.getNetworkTypeName(MainApplication.instance)}"
            )

            // The OSS object key. For example, user id 42, courseId 7 and current millis 12345
            // give "ops_audio/42/7_12345/audio.wav". The timestamp keeps each recording under its
            // own folder.
            val dir =
                "ops_audio/" + AuthManager.getInstance().userId + "/" + courseId + "_" + System.currentTimeMillis() + "/audio.wav"

            (mViewModel as CourseDataViewModel).uploadToOss(dir, voiceUrl, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                override fun onFailure(
                    request: PutObjectRequest?,
                    clientException: ClientException?,
                    serviceException: ServiceException?
                ) {
                    FileLogger.debug(
                        TAG,
                        "upload oss onFailure " + request + "  " + clientException + "  " + serviceException
                    )
                    // A failed upload still reports, using the OSS key dir rather than the local
                    // voiceUrl, so the answer is not lost. The same key is sent on success.
                    reportInternal(
                        sessionId,
                        uid,
                        questionId,
                        qTypeId,
                        stoneVal,
                        voiceResult,
                        dir,
                        requestId,
                        score,
                        learnDuration
                    )
                }

                override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                    FileLogger.debug(TAG, "upload oss success")
                    reportInternal(
                        sessionId,
                        uid,
                        questionId,
                        qTypeId,
                        stoneVal,
                        voiceResult,
                        dir,
                        requestId,
                        score,
                        learnDuration
                    )
                }
            })
        }


    }


    private fun reportInternal(
        sessionId: Int,
        uid: String,
        questionId: Int,
        qTypeId: Int,
        stoneVal: Int,
        voiceResult: String,
        voiceUrl: String,
        requestId: String,
        score: Int,
        learnDuration: Long
    ) {
        val DURING: Long
        // A learnDuration of 0 is sent as -1. Any other value is the time spent, in seconds.
        if (learnDuration == 0L) {
            DURING = -1L
        } else {
            DURING = learnDuration
        }
        FileLogger.debug(TAG, "DURING = $DURING")

        (mViewModel as CourseDataViewModel).report(
            sessionId,
            uid,
            questionId,
            qTypeId,
            stoneVal,
            voiceResult,
            voiceUrl,
            requestId,
            score,
            DURING

        ).ioToMain()
            .subscribe({
                // Any successful report clears the limit, so stones are counted again on the next
                // report.
                FileLogger.debug(TAG, "upload oss than report success")
                //NOTE: 正常上传，则重置上限不可用
                AppGlobals2.magicStoneUpToLimit = false
            }, {
                FileLogger.debug(TAG, "report it.code: $it")
                // Only an ApiException changes the flag: code "U0005" sets the limit and code "0"
                // clears it. Any other error leaves the flag as it was.
                if (it is ApiException) {
                    if (it.code == "U0005") {
                        AppGlobals2.magicStoneUpToLimit = true
                    } else if (it.code == "0") {
                        AppGlobals2.magicStoneUpToLimit = false
                    }
                }
                it.printStackTrace()
            }).addTo(compositeDisposable)
    }
}
