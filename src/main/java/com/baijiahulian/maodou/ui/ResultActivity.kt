/*
 * Shows the star result screen after a course session finishes. onCreate reads the launch extras,
 * and initData asks the view model for the session result. On success, showStarResult stores the
 * stars, session type and poem cards, then plays the matching Lottie animation and audio clip.
 * When the clip completes, showCardOrToSession either shows a card dialog first or goes straight
 * on. The flow then ends the page for review courses, or goToSession waits one second and opens
 * the next SessionActivity. onResume replays the result only after the first resume and once a
 * result exists.
 */
package com.baijiahulian.maodou.ui

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.airbnb.lottie.LottieAnimationView
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.app.ReportConstants as EventTracker
import com.ixtavan.ei.common.animation.ioToMain
import com.ixtavan.ei.common.animation.playAnimWithoutSystemScaleValue
import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.ei.common.logging.FileLogger
import com.ixtavan.ei.common.mvvm.BaseMvvmActivity
import com.ixtavan.ei.common.mvvm.DialogFragmentDismissListener
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.ResourceIds
import com.baijiahulian.maodou.card.CardDialogFragment
import com.baijiahulian.maodou.common_log.ReportUtils
import com.baijiahulian.maodou.course.CourseActivity
import com.baijiahulian.maodou.course.SessionActivity
import com.baijiahulian.maodou.course.resource.CourseManager
import com.baijiahulian.maodou.course.viewmodel.CourseViewModel
import com.baijiahulian.maodou.data.vo.PoemCard
import com.baijiahulian.maodou.utils.AppGlobals2
import com.baijiahulian.maodou.utils.AudioPlayer
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import com.baijiahulian.maodou.viewmodel.CourseDataViewModel
import com.baijiahulian.tvmaodou.R
import com.ixtavan.ei.common.animation.addTo
import org.greenrobot.eventbus.EventBus
import retrofit2.HttpException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * 课程结果页
 */
class ResultActivity : BaseMvvmActivity<CourseDataViewModel>() {

    companion object {
        /**
         * The extras are stored under string keys that onCreate, initData and goToSession read
         * back, so a renamed key must change in all of them. pageTag is later compared with
         * SessionActivity.TAG to decide whether to open the next session.
         */
        fun getIntent(context: Context, sessionPosition: Int, sessionId: Int,
                      sessionTypeId: Int,
                      questionSize: Int,
                      courseSessionName: String,
                      courseId: Int,
                      weekType: Int,
                      pageTag: String,
                      activityId: Int): Intent {
            val intent = Intent(context, ResultActivity::class.java)
            intent.putExtra("session_position", sessionPosition)
            intent.putExtra("session_id", sessionId)
            intent.putExtra("session_type_id", sessionTypeId)
            intent.putExtra("question_size", questionSize)
            intent.putExtra("course_session_name", courseSessionName)
            intent.putExtra("course_id", courseId)
            intent.putExtra("week_type", weekType)
            intent.putExtra("tag", pageTag)
            intent.putExtra("activity_id",activityId)
            return intent
        }
    }

    /**
     * showStarResult fills these fields so that playAudio and goToSession can reuse the result
     * later; until then they keep their defaults of 0 and an empty list.
     */
    private var starValue = 0
    /**
     * initData and getSegmentResult declare locals with the same name, so this field changes only
     * inside showStarResult, and goToSession reads it from there.
     */
    private var sessionTypeId = 0
    private var questionSize = 0
    private var poemCardInfo : List<PoemCard> = emptyList()
    private var courseId = 0
    private var weekType = 0
    private var activityId = 0
    private var cardDialogDismissListener : DialogFragmentDismissListener? = null
    /**
     * Created while the activity is constructed, so it posts to that thread's looper; onDestroy
     * clears every pending callback so the delayed navigation in goToSession cannot run after the
     * page is gone.
     */
    private val mHandler = Handler()
    /**
     * isFirst skips the onResume that follows onCreate, because initData already starts playback;
     * hasResult blocks a replay before any result has arrived.
     */
    private var isFirst = true
    private var hasResult = false

    override fun getLayout() = R.layout.activity_result

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read before initData runs and forwarded unchanged to the next SessionActivity.
        activityId = intent.getIntExtra("activity_id",0)
        FileLogger.debug("ResultActivity", "activityId:${activityId}")
        initView()
        initData()
    }

    private fun initData(){
        // The -1 defaults mark a missing id, but the check comes after the report, so the entry
        // event is sent even with bad extras; with ids 5, course 3, week 1 and type 2 the report
        // string is "5_3_1_2".
        val sessionId = intent.getIntExtra("session_id", -1)
        val sessionTypeId = intent.getIntExtra("session_type_id", -1)
        val questionSize = intent.getIntExtra("question_size", 0)
        courseId = intent.getIntExtra("course_id",0)
        weekType = intent.getIntExtra("week_type",0)
        val params = HashMap<String, String>()
        params["params"] = "${sessionId}_${courseId}_${weekType}_${sessionTypeId}"
        ReportUtils.reportWithSelfServer("second_course_finish_popup","enter_the_star_settlement_page",params)
        // On this early return no request is made, hasResult stays false, and onResume therefore
        // never replays anything.
        if (sessionId == -1 || sessionTypeId == -1) {
            FileLogger.error("ResultActivity", "initData: sessionId 或 sessionTypeId 错误")
            return
        }
        AudioPlayer.stop()
        getSegmentResult(sessionId, sessionTypeId, questionSize)
    }

    private fun initView(){
        // The star view stays hidden until showStarResult makes it visible, so no empty animation
        // frame shows while loading.
        findViewById<LottieAnimationView?>(ResourceIds.ViewIds.congratulationsStarView)?.visibility = View.INVISIBLE
    }

    private fun showStarResult(starValue: Int, sessionTypeId: Int, questionSize: Int, cards : List<PoemCard>) {
        this.starValue = starValue
        this.sessionTypeId = sessionTypeId
        this.questionSize = questionSize
        this.poemCardInfo = cards
        this.hasResult = true
        // Only 1 and 2 change the pair; every other value, such as 0 or 4, plays the three-star
        // animation and audio.
        var starFileName = "lottie_congratulations_three_star.json"
        var audioResultString = "tone_three_star.mp3"
        when (starValue){
            1 -> {
                audioResultString = "tone_one_star.mp3"
                starFileName="lottie_congratulations_one_star.json"
            }
            2 -> {
                audioResultString = "tone_two_star.mp3"
                starFileName="lottie_congratulations_two_star.json"
            }
        }
        if(findViewById<LottieAnimationView>(ResourceIds.ViewIds.congratulationsStarView).visibility!=View.VISIBLE)findViewById<LottieAnimationView>(ResourceIds.ViewIds.congratulationsStarView).visibility=View.VISIBLE
        // Lottie loads the image assets named in the JSON from this assets folder.
        findViewById<LottieAnimationView>(ResourceIds.ViewIds.congratulationsStarView).setImageAssetsFolder("images/")
        findViewById<LottieAnimationView>(ResourceIds.ViewIds.congratulationsStarView).setAnimation(starFileName)
        playAnimWithoutSystemScaleValue(findViewById(ResourceIds.ViewIds.congratulationsStarView),
                findViewById(ResourceIds.ViewIds.congratulationsStarView))
        AudioPlayer.play(audioResultString, 1)
        val params = HashMap<String, String>()
        params["params"] = audioResultString
        ReportUtils.reportWithSelfServer("second_course_finish_popup","start_audio_star_settlement_page",params)
        // The listener is attached to whatever AudioPlayer.getMediaPlayer returns right after
        // play; if that returns null, no listener is set and the page does not move on when the
        // clip ends.
        AudioPlayer.getMediaPlayer()?.setOnCompletionListener {
            showCardOrToSession()
            ReportUtils.reportWithSelfServer("second_course_finish_popup","finish_audio_star_settlement_page")
        }
    }

    private fun showCardOrToSession(){
        FileLogger.debug("ResultActivity","showCardOrToSession is called ${poemCardInfo.size}")
        // The card dialog is used only when the config flag is set and the result contains at
        // least one card; otherwise the same review or continue decision runs at once.
        if(AppConfig.isTVNeedRecord && poemCardInfo.isNotEmpty()){
            cardDialogDismissListener = DialogFragmentDismissListener { _, _ ->
                val  maodouCourseInfo = CourseManager.getCourseFromCache(AppGlobals2.courseTitle)
                // Only the first entry of courseInfoList decides whether the course is a review
                // class; a course missing from the cache falls through to goToSession.
                if(maodouCourseInfo != null &&  maodouCourseInfo.courseModel.courseInfoList[0].type == CourseViewModel.REVIEW_CLASS){//结束结果页
                    ReportUtils.reportWithSelfServer("second_course_finish_popup","exit_star_settlement_page")
                    finish()
                }else{// 延迟一秒后返回环节页，继续课程
                    goToSession()
                }
                ReportUtils.reportWithSelfServer("second_course_finish_popup","exit_card_dialog")
            }
            // The listener is kept in a field and passed with isStateSaved, so the helper can tell
            // whether the activity state was already saved when it shows the dialog.
            CardDialogFragment.showDialog(poemCardInfo, 1, this@ResultActivity, cardDialogDismissListener,isStateSaved)
            ReportUtils.reportWithSelfServer("second_course_finish_popup","finish_net_star_settlement_has_card")
        }else{
            val  maodouCourseInfo = CourseManager.getCourseFromCache(AppGlobals2.courseTitle)
            if(maodouCourseInfo != null &&  maodouCourseInfo.courseModel.courseInfoList[0].type == CourseViewModel.REVIEW_CLASS){//结束结果页
                ReportUtils.reportWithSelfServer("second_course_finish_popup","exit_star_settlement_page")
                finish()
            }else{// 延迟一秒后返回环节页，继续课程
                goToSession()

            }
        }
    }

    private fun goToSession(){
        FileLogger.debug("ResultActivity", "showCongratulationsStar: AUTO_NEXT_INTERVAL")
        // Pages not opened from SessionActivity skip the block below and only finish after the
        // one-second delay.
        mHandler.postDelayed({
            FileLogger.debug("ResultActivity", "showCongratulationsStar: ${intent.getStringExtra("tag")}")
            if(intent.getStringExtra("tag") == SessionActivity.TAG){
                val params = HashMap<String, String>()
                params["params"] = sessionTypeId.toString()
                ReportUtils.reportWithSelfServer("second_course_finish_popup","back_to_sessioin_page",params)
                // 环节类型为 15 时直接结束，不跳转下一环节
                if (sessionTypeId == 15) {
                    finish()
                    return@postDelayed
                }
                FileLogger.debug("ResultActivity", "showCongratulationsStar: RouterPath.SESSION_ACTIVITY")
                // The next position is the stored one plus 1, so position 2 opens 3, and a missing
                // extra (-1) opens position 0.
                ARouter.getInstance().build("/course/SessionActivity")
                        .withInt("session_position_key", intent.getIntExtra("session_position", -1) + 1)
                        .withInt("course_id",courseId)
                        .withInt("week_type",weekType)
                        .withString("course_session_name",intent.getStringExtra("course_session_name"))
                        .withInt("activity_id",activityId)
                        .navigation(this)
            }
            // Runs after navigation as well, so this page never stays behind the next session.
            finish()
        }, 1000L)
    }

    private fun getSegmentResult(sessionId: Int, sessionTypeId: Int, questionSize: Int) {
        // Loading is shown before the request; success hides it and shows the content, and failure
        // switches to the error layout.
        mStatusLayoutManager?.showLoading()
        // The request carries the current user's uid, and the subscription is added to mDisposable
        // so it can be disposed together with the page.
        mViewModel.result(sessionId,
                sessionTypeId, AuthManager.getInstance().uid).ioToMain().subscribe({
                    FileLogger.debug("ResultActivity", "it:${it}")
                    // Sends UpdateCourseEvent before the stars appear, so subscribers can refresh
                    // course state for the finished session.
                    EventBus.getDefault().post(CourseActivity.UpdateCourseEvent())
                    if(mStatusLayoutManager?.isLoading()!!){
                        mStatusLayoutManager!!.hideLoading()
                        mStatusLayoutManager!!.showContent()
                    }
                    runOnUiThread {
                        // The result's starCount and poemCards pass straight into showStarResult,
                        // which stores them for later replays and for the card dialog.
                        showStarResult(it.starCount, sessionTypeId, questionSize, it.poemCards)
                        ReportUtils.reportWithSelfServer("second_course_finish_popup","finish_net_star_settlement")
                    }
                }, {
                    // Every failure switches to the error page; only these network errors fire
                    // the tracking event.
                    if(mStatusLayoutManager?.isLoading()!!){
                        mStatusLayoutManager!!.hideLoading()
                    }
                    mStatusLayoutManager?.showError()
                    if(it is HttpException || it is UnknownHostException || it is SocketTimeoutException){//网络异常
                        val resultParams = HashMap<String, String>()
                        // Only the course title (without its id) and a fixed page label go into
                        // the tracking parameters.
                        resultParams["course"] = AppGlobals2.getCourseTitleWithOutCourseId()
                        resultParams["condition"] = "结果页"
                        EventTracker.trackEvent("enter_network_error_page", EventTracker.buildParams(resultParams))
                    }
                    it.printStackTrace()
                }).addTo(mDisposable)
    }

    override fun onNetworkRetry() {
        mStatusLayoutManager?.showLoading()
        // A retry repeats initData from the start, so the entry report is sent again before the
        // request is retried.
        initData()
    }

    override fun getViewModelFactory(): ViewModelProvider.Factory? = ViewModelFactoryHolder.getFactory()

    override fun onResume() {
        super.onResume()
        // 首次进入时不重复播放
        if(isFirst){
            isFirst = false
            return
        }
        if(!hasResult) return
        // Each later resume replays playAudio, and a replay that completes runs
        // showCardOrToSession again.
        playAudio()
    }

    private fun playAudio() {
        // 按星级重新播放结果动画和音频
        var starFileName="lottie_congratulations_three_star.json"
        var audioResultString = "tone_three_star.mp3"
        // Same star mapping as in showStarResult: only 1 and 2 differ, every other value plays
        // three stars, including 0.
        when (starValue){
            1 -> {
                audioResultString = "tone_one_star.mp3"
                starFileName="lottie_congratulations_one_star.json"
            }
            2 -> {
                audioResultString = "tone_two_star.mp3"
                starFileName="lottie_congratulations_two_star.json"
            }
        }
        // Below API 26 only the audio is replayed; the view keeps whatever frame it last showed.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if(findViewById<LottieAnimationView>(ResourceIds.ViewIds.congratulationsStarView).visibility!=View.VISIBLE)findViewById<LottieAnimationView>(ResourceIds.ViewIds.congratulationsStarView).visibility=View.VISIBLE
            findViewById<LottieAnimationView>(ResourceIds.ViewIds.congratulationsStarView).setImageAssetsFolder("images/")
            findViewById<LottieAnimationView>(ResourceIds.ViewIds.congratulationsStarView).setAnimation(starFileName)
            playAnimWithoutSystemScaleValue(findViewById(ResourceIds.ViewIds.congratulationsStarView),
                    findViewById(ResourceIds.ViewIds.congratulationsStarView))
        }
        val params = HashMap<String, String>()
        params["params"] = audioResultString
        ReportUtils.reportWithSelfServer("second_course_finish_popup","start_audio_star_settlement_page",params)
        AudioPlayer.play(audioResultString, 1)
        // The listener is attached again after each play call, so the card or session step follows
        // the replayed clip as well.
        AudioPlayer.getMediaPlayer()?.setOnCompletionListener {
           showCardOrToSession()
            ReportUtils.reportWithSelfServer("second_course_finish_popup","finish_audio_star_settlement_page")
        }
    }

    override fun onDestroy() {
        // The null token removes every pending callback and message, including the one-second
        // navigation block.
        mHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Audio stops whenever the page is paused; if a result exists, the next onResume replays
        // it from the start through playAudio.
        AudioPlayer.stop()
    }
}
