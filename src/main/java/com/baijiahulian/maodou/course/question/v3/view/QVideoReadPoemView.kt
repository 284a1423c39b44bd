/*
 * Runs one video poem-reading question: it loads the rule and the subtitle timing, highlights each
 * subtitle line as time passes, records and scores the child's reading under a shrinking arc, then
 * either replays the line or trims the recording and sends a mix bundle to questionHandler. onAdd
 * parses the rule, prepares an empty record file and reads the subtitles. startReadTimer,
 * startRecord and startReadPoem are entry points left to callers. The two evaluator callbacks,
 * onEndOfSpeech and evaluatorSuccess, are joined by hasCalledEvaluatorEndSpeech, so whichever
 * arrives second picks replay or result. Timers tick on their own threads and post view changes
 * through questionHandler.
 */
package com.baijiahulian.maodou.course.question.v3.view

import android.animation.Animator
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import com.airbnb.lottie.LottieDrawable
import com.ixtavan.ei.common.animation.playAnimWithoutSystemScaleValue
import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.ei.common.logging.FileLogger
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.lib.response.EvaluatorResult
import com.baijiahulian.maodou.camera.utils.FFMpegUtil
import com.baijiahulian.maodou.camera.viewmodel.CameraOperation
import com.baijiahulian.maodou.course.SessionActivity
import com.baijiahulian.maodou.course.data.LrcModel
import com.baijiahulian.maodou.course.data.PoemScore
import com.baijiahulian.maodou.course.question2.BaseRegulation
import com.baijiahulian.maodou.course.question2.BaseRegulation.RVideoReadPoem
import com.baijiahulian.maodou.course.question2.RegulationParser
import com.baijiahulian.maodou.course.question2.ResourcePathCache
import com.baijiahulian.maodou.course.question.interfaces.IVideoReadPoemListener
import com.baijiahulian.maodou.course.question.interfaces.IVideoScurbListener
import com.baijiahulian.maodou.course.resource.Question
import com.baijiahulian.maodou.data.vo.VoiceResult
import com.baijiahulian.maodou.ui.interfaces.CutAudioCallback
import com.baijiahulian.maodou.ui.manager.CourseManager
import com.baijiahulian.maodou.utils.AnimUtil
import com.baijiahulian.maodou.utils.EvaluateUtils
import com.baijiahulian.maodou.utils.FileUtils
import com.baijiahulian.maodou.utils.HYZHENGYUAN
import com.baijiahulian.maodou.utils.IAnimListener
import com.baijiahulian.maodou.utils.MediaUtils
import com.baijiahulian.maodou.utils.StrUtil
import com.baijiahulian.tvmaodou.R
import com.google.gson.Gson
import kotlinx.android.synthetic.main.q_video_read_poem_view.view.*
import java.io.File
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class QVideoReadPoemView : QBaseEvaluateQuestionView, IVideoScurbListener {

    companion object {


        /**
         * Counts down through msg.what: each message passes the current value to time() and
         * reposts the value minus one after delay, and it stops once the value drops below zero.
         * The weak reference lets the view be collected while messages are still queued.
         */
        class CountDownHandler(private val weakReference: WeakReference<QVideoReadPoemView>?, private var delay: Long) : Handler() {
            override fun handleMessage(msg: Message?) {
                super.handleMessage(msg)
                val questionView = weakReference?.get() ?: return

                var time = msg?.what ?: 0

                if (time < 0) {
                    return
                }

                questionView.time(time)
                time -= 1
                val message = Message.obtain()
                message.what = time
                sendMessageDelayed(message, delay)
            }
        }

        const val TAG = "QVideoReadPoemView"
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private var countHandler: CountDownHandler? = null
    /**
     * Fires every 100 ms on a Timer thread and decrements questionDuration. A new timer replaces
     * it on each start, and cancelCountDownTimer clears it.
     */
    private var countDownTimer: Timer? = null
    /**
     * Reading time in tenths of a second. The countdown consumes it, so reSetStateVar rebuilds it
     * from ruleModel.duration before each attempt.
     */
    private var questionDuration = 0

    override fun onScrubStart(mainVideoPosition: Int) {
    }

    override fun onScrubMove(mainVideoPosition: Int) {
    }

    override fun onScrubStop(mainVideoPosition: Int) {
    }

    private var questionTimer: Timer? = null
    private var readTimer: Timer? = null
    /**
     * Millisecond bounds of the last clip that createWork cut from the recording. cutStart also
     * becomes crop_start_time in the mix bundle and stays 0 until a cut is stored.
     */
    private var cutStart: Int = 0
    private var cutEnd: Int = 0

    var videoReadListener: IVideoReadPoemListener? = null
    private var isShowAnswer: Boolean = false
    private var isStartRecord = false

    /**
     * Main video position in ms. seekMainVideoToStopTime reads it, and it is volatile so a write
     * from another thread is seen.
     */
    @Volatile
    var currentPosition: Long = 0L

    private var isStartReadTimer = false

    private var isPause = false

    //出题配置
    var ruleModel: RVideoReadPoem = RVideoReadPoem()

    private var lrcModel: LrcModel = LrcModel()

    @Volatile
    private var isReady: Boolean = false

    /**
     * Set by onEndOfSpeech and cleared by startReadPoem. evaluatorSuccess acts only when it is
     * set, so a result that arrives before the speech ends waits for onEndOfSpeech.
     */
    private var hasCalledEvaluatorEndSpeech = false

    /**
     * Index of the next subtitle line that the read timer will reach.
     */
    @Volatile
    private var currentIndex: Int = 0

    private var evaluating = AtomicBoolean(false)

    override fun updateViewFocus() {

    }

    override fun onAdd(qPosition: Int, sPosition: Int, delayTime: Long) {
        super.onAdd(qPosition, sPosition, delayTime)
        FileLogger.debug(TAG, "onAdd $qPosition")
        // The subtitle area stays hidden until initView shows it in showQuestion.
        subTitleRoot.visibility = View.GONE
        //解析规则
        initRuleModel(regulation)
        scrollTv.setPreviousVisible(false)
        scrollTv.setCurrentStyle(HYZHENGYUAN, 23f)
		initRecordFile()
        //解析字幕文件
        parseLrc()

        // Every question except the first one at section position 0 starts the timer here, and
        // cloudExitAnimEnd starts it too. startQuestionTimer cancels a running timer first, so a
        // second start replaces it instead of running two.
        if (qPosition > 0 || sPosition != 0) {
            startQuestionTimer()
        }
    }

	private fun initRecordFile() {
		FileLogger.debug(TAG, "initRecordFile")
		// Any old clip is deleted and an empty file is created, so an attempt that records nothing
		// leaves a length of 0, which onEndOfSpeech and createWork test for.
		recordFile = File(FileUtils.RecordFileCache.getRecordDir(), FileUtils.RecordFileCache.getClipFileName(questionV3))
		if (recordFile?.parentFile != null && recordFile?.parentFile?.exists() == false) {
			recordFile?.parentFile?.mkdirs()
		}

		if (recordFile != null && recordFile?.exists() == true) {
			recordFile?.delete()
		}
		recordFile?.createNewFile()
		FileLogger.debug(TAG, "recordFile path :${recordFile?.absolutePath}")
	}

    private fun parseLrc() {

        FileLogger.debug(TAG, "解析字幕文件 parseLrc --->${ruleModel.lrcPath}")

        // When the subtitle file is missing, lrcModel keeps its default, and startReadTimer then
        // logs and returns if it has no lines.
        val file = ResourcePathCache.getResourceFile(ruleModel.lrcPath)
        if (file != null) {
            //字幕文件存在
            val lrc = Gson().fromJson(FileUtils.readText(file.absolutePath), LrcModel::class.java)
            lrcModel = lrc
            FileLogger.debug(TAG, "lrc : $lrcModel")
        } else {
            FileLogger.debug(TAG, "字幕文件不存在")
        }

    }

    override fun cloudExitAnimEnd() {
        super.cloudExitAnimEnd()
        startQuestionTimer()
    }

    private fun initRuleModel(regulation: BaseRegulation?) {
        // A missing rule or a rule of another type sends the same message code that doNext sends,
        // and ruleModel keeps its default.
        if (regulation == null || regulation !is RVideoReadPoem) {
            FileLogger.debug(TAG, "规则解析为空，或者类型不匹配直接返回")
            questionHandler?.sendEmptyMessage(10011)
            return
        }

        ruleModel = regulation

        // The record window in seconds: for example, recordStartTime 3000 and recordEndTime 8500
        // give 5.5.
        ruleModel.duration = (ruleModel.recordEndTime - ruleModel.recordStartTime) / 1000.0

        FileLogger.debug(TAG, "ruleModel--->$ruleModel")

        // toInt truncates before the multiply, so 5.5 s becomes 5 × 10 = 50 ticks, not 55.
        questionDuration = ruleModel.duration.toInt() * 10

    }

    override fun releaseQuestion() {
        super.releaseQuestion()
        cancelQuestionTimer()
        cancelReadTimer()
        cancelCountDownTimer()
    }

    override fun onActivityDestroy() {
        super.onActivityDestroy()
        releaseQuestion()
    }

    override fun showQuestion() {
        super.showQuestion()
        FileLogger.debug(TAG, "showQuestion")
        //初始化一些变量
        reSetStateVar()
        initView()
    }

    private fun reSetStateVar() {
        FileLogger.debug(TAG, "reSetStateVar")
        // Rewinds the per-attempt flags. questionDuration has to be rebuilt because the countdown
        // decrements it in place.
        totalTime = 0
        isStartRecord = false
        isReady = false
        isShowAnswer = false
        isStartReadTimer = false
        // hasAllReady goes back to 0 here, and goToResult later sets it to 2.
        hasAllReady.set(0)
        questionDuration = ruleModel.duration.toInt() * 10

    }

    override fun needTips(): Boolean {
        return false
    }

    override fun transferAnim(enter: Boolean, listener: IAnimListener?) {
        // Only entering animates (the subtitle root slides in from the right). Leaving calls the
        // listener at once.
        if (enter) {
            AnimUtil.enterFromRight(subTitleRoot, AccelerateDecelerateInterpolator(), listener)
        } else {
            listener?.onAnimEnd()
        }
    }

    @Volatile
    private var totalTime = 0

    internal fun startRecord() {

        FileLogger.debug(TAG, "startRecord $isStartRecord")

        // Recording starts only once per attempt, and reSetStateVar clears the flag again.
        if (isStartRecord) {
            return
        }

        isStartRecord = true

        FileLogger.debug(TAG, "startRecord 开始评测")

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Video recording is requested only on API 26 and above, while the audio evaluation
            // below runs on any level.
            videoReadListener?.startRecordVideo(questionV3)
        }

        //需要开始录制
        val during: Double = (questionDuration * 100 + 0L) / 1000.0
        startToEvaluate(ruleModel.content, during)
    }


    override fun needAutoEvaluate(): Boolean {
        return true
    }

    override fun onEndOfSpeech() {
        FileLogger.debug(TAG, "onEndOfSpeech")
        FileLogger.debug(TAG, "recordFile ${recordFile?.exists()} length ${recordFile?.length()} score :$score isFirstRead:$isFirstRead")
        hasCalledEvaluatorEndSpeech = true
        // A missing or empty recording forces score 1, which leads to a replay, not the result.
        // With recording off there is no recording to check (the line would replay for ever).
        if (AppConfig.isTVNeedRecord && (recordFile?.exists() == false || (recordFile?.length() ?: 0L) == 0L)) {
            FileLogger.debug(TAG, "record file is wrong : $score")
            // 录音文件异常,没有延迟音频
            score = 1
            isPlaySelf = false
            isEvaluateSuccess = true
            if (score == 1) {
                showRepeatLottie()
            } else {
                goToResult()
            }
        } else {
            // The recording is present. If no result exists yet, evaluatorSuccess makes the
            // decision when it arrives, because the flag above is now set.
            if (evaluateResult == null) {
                FileLogger.debug(TAG, "评测结果还没有返回")
            } else {
                FileLogger.debug(TAG, "评测结果已经返回")
                // A score of 1 on the first read earns exactly one replay. Clearing evaluateResult
                // makes the retry wait for its own result.
                if (score == 1 && isFirstRead) {
                    isFirstRead = false
                    evaluateResult = null
                    showRepeatLottie()
                } else {
                    goToResult()
                }
            }
        }
    }

    override fun evaluatorSuccess(voiceResult: VoiceResult) {
        super.evaluatorSuccess(voiceResult)
        FileLogger.debug(TAG, "evaluatorSuccess voiceResult:$voiceResult")
        // The speech has not ended yet, so onEndOfSpeech will decide using the result this call
        // stored.
        if (!hasCalledEvaluatorEndSpeech) {
            return
        }
        if (score == 1 && isFirstRead) {
            isFirstRead = false
            showRepeatLottie()
        } else {
            goToResult()
        }
        evaluateResult = null
    }

    private fun seekMainVideoToStopTime() {
        FileLogger.debug(TAG, "seekMainVideoToStopTime called")
        // The seek runs only when more than 500 ms remain. With recordEndTime 8500, a position of
        // 7900 seeks to 8500, while 8200 stays where it is.
        if (currentPosition < ruleModel.recordEndTime - 500) {
            FileLogger.debug(TAG, "当前时间距离结束还有距离，主视频移动到结束时间")
            videoReadListener?.seekMainVideoTime(ruleModel.recordEndTime)
        } else {
            FileLogger.debug(TAG, "主视频不移动到结束时间")
        }
    }

    private fun showRepeatLottie() {
        FileLogger.debug(TAG, "showRepeatLottie")
        // While paused nothing restarts, and onActivityResume replays the question if hasRestart
        // is set.
        if (isPause) {
            FileLogger.debug(TAG, "目前处于后台")
            //不需要任何操作
            return
        }
        // Replays the rule's replay range through the listener, then clears the highlights and
        // flags so the next attempt starts fresh.
        videoReadListener?.reStartQuestion(ruleModel.replayStart, ruleModel.replayEnd, true)
        initView()
        reSetStateVar()
    }

    private fun goToResult() {
        FileLogger.debug(TAG, "goToResult")
        if (isPause) {
            FileLogger.debug(TAG, "目前处于后台")
            //不需要任何操作
            return
        }
        //主视频移动到指定时间
        seekMainVideoToStopTime()
        // Marks the question ready with 2 before checkResult runs. The early return while paused
        // skips both the seek and this step.
        hasAllReady.set(2)
        checkResult()
    }

    override fun onRemoved() {
        super.onRemoved()
        FileLogger.debug(TAG, "onRemoved")
    }

    /**
     * Hides the reading animations and the arc, and shows the poem text with no word highlighted.
     */
    private fun initView() {
        ribbonLottie.visibility = View.GONE
        readLottie.visibility = View.GONE

        arcProgress.progress = 0
        arcProgress.visibility = View.GONE
        subTitleRoot.visibility = View.VISIBLE

        scrollTv.justOnlyOneWords = true
        scrollTv.setMarkWordColor(R.color.color_FA750B)
        scrollTv.highlightWords(emptyList())

        scrollTv.setContent(ruleModel.content)
    }

    private fun playRibbon(evaScore: Int) {
        FileLogger.debug(TAG, "playRibbon called")
        this.post {
            // Maps the wrong-answer count to the number reported: 0 becomes 3, 1 becomes 2, and
            // any other value becomes 1.
            var wrongOptionNumber = selectErrorNumber
            wrongOptionNumber = when (wrongOptionNumber) {
                0 -> 3
                1 -> 2
                else -> 1
            }

            FileLogger.debug(TAG, "questionReport qListener:$qListener")

            // The report carries the clip path, or an empty string without one, and the elapsed
            // time from the start and end question times divided by 1000.
            qListener?.questionReport(sessionV3.sessionId, AuthManager.instance.getUid(), questionV3.qId, questionV3.qTypeId, wrongOptionNumber, evaScore.toString(), recordFile?.absolutePath
                    ?: "", requestId, score, (endQuestionTime - startQuestionTime) / 1000)

            // Both score branches call doNext. Only the log line differs.
            if (score == 3) {
                FileLogger.debug(TAG, "星星为3,分数在70以上,播放礼花")
                doNext()
                return@post
            }
            FileLogger.debug(TAG, "星星小于3,分数在70以下,不播放礼花")
            doNext()
        }


    }

    private fun doNext() {
        val message = Message.obtain()
        message.what = 10011
        // This is the same clip path that createWork writes, so the bundle points at the trimmed
        // recording.
        val cutAudioPath = "${recordFileCacheDir?.path}${File.separator}clip${File.separator}${FileUtils.RecordFileCache.getClipFileName(questionV3)}"

        val temp = arrayListOf<Question>()
        for (question in sessionV3.questionList) {
            if (question.qTypeId == 114) {
                temp.add(question)
            }
        }
        // isFirst and isLast compare this rule's question with the first and last type-114
        // questions in the session, which is the type getType returns.
        val isFirst = (ruleModel.questionId == temp[0].qId)
        val isLast = (ruleModel.questionId == temp[temp.size - 1].qId)

        FileLogger.debug(TAG, "isFirst : $isFirst  isLast : $isLast")

        val bundle = createMixBundle(FileUtils.RecordFileCache.getVideoPath(questionV3.qId, questionV3.qTypeId), videoReadListener?.getMainVideoPath() ?: "", cutAudioPath, isFirst, isLast)

        message.obj = bundle

        questionHandler?.sendMessage(message)
    }

    private fun createMixBundle(videoPathItem: String, videoPath: String, audioPath: String, isFirst: Boolean, isLast: Boolean): Bundle {
        val bundle = Bundle()

        bundle.putString("task", "read_poem_item")
        bundle.putString("video_path", videoPath)
        bundle.putString("video_path_item", videoPathItem)
        bundle.putString("audio_path", audioPath)
        bundle.putInt("type", 2)
        bundle.putString("course_id", CourseManager.instance.courseId.toString())
        bundle.putBoolean("is_first", isFirst)
        bundle.putBoolean("is_last", isLast)

        bundle.putInt("question_id",ruleModel.questionId)
        bundle.putInt("question_type",ruleModel.qTypeId)
        bundle.putInt("opus_id",sessionV3.opusId)

        // delayTime and cutStart go from ms to seconds, while record_end_time stays in ms.
        bundle.putDouble("delay_time", ruleModel.delayTime / 1000.0)

        bundle.putDouble("crop_start_time", cutStart / 1000.0)

        bundle.putLong("record_end_time",ruleModel.recordEndTime)

        return bundle
    }

    override fun handleEvaluateResult(needShowEndEffectAnim: Boolean) {
        FileLogger.debug(TAG, "handleEvaluateResult needShowEndEffectAnim:$needShowEndEffectAnim evaluateResult:$evaluateResult"
                + "  isFirstRead$isFirstRead")
        val evaluateResult = this.evaluateResult
        val nextQuestionV3 = qListener?.getNextQuestionV3(ruleModel.questionId)

        // A result with word timings decides the cut from the spoken span. For example, words from
        // 1200 to 4700 ms produce a 3.5 s clip.
        if (evaluateResult != null && !evaluateResult.wordInfos.isNullOrEmpty()) {

            //获取这句话开始时间和结束时间
            val timePair = EvaluateUtils.getEvaluateStartAndEndTime(evaluateResult)

            FileLogger.debug(TAG, "Record voice start : ${timePair.first.toInt()}   end : ${timePair.second.toInt()}")

            if (nextQuestionV3 != null) {
                // The next question's post time sets the tail length in createWork. With no next
                // question it is 0.
                createWork(timePair.first.toInt(), timePair.second.toInt(), RegulationParser.getPostTimeByQuestion(nextQuestionV3))
            } else {
                createWork(timePair.first.toInt(), timePair.second.toInt(), 0L)
            }
            playRibbon(evaluateResult.overall)
            return

        } else {
            FileLogger.debug(TAG, "结果为null，nextQuestion : $nextQuestionV3")
            if (nextQuestionV3 != null) {
                val timePoint = RegulationParser.getPostTimeByQuestion(nextQuestionV3)
                // e.g. next post time 12000 and delayTime 2000 give a cut end of 10000.
                createWork(0, (timePoint - ruleModel.delayTime).toInt(), timePoint)
            } else {
                createWork(0, 0, 0L)
            }
            // With no result on the first read nothing is reported here. Only later attempts
            // report a score of 0. With recording off there is no later attempt: the line is
            // reported (and ends) on its first.
            if (!isFirstRead || !AppConfig.isTVNeedRecord) {
                playRibbon(0)
            }
        }

        // Only the branch without a usable result reaches this point, because the branch above
        // returns after playRibbon.
        startPreview()
    }

    private fun startPreview() {
        FileLogger.debug(TAG, "startPreview")
        (context as SessionActivity).cameraViewModel.sendOperation(CameraOperation(0))
    }

    override fun onErrorOfSpeech() {
        FileLogger.debug(TAG, "onErrorOfSpeech")
        //评测错误
        isError = true
        // An evaluator error ends the question as a one-star result with no replay, because
        // isFirstRead is cleared before goToResult.
        isEvaluateSuccess = false
        isFirstRead = false
        score = 1
        totalScore = 0
        goToResult()
        val nextQuestionV3 = qListener?.getNextQuestionV3(ruleModel.questionId)

        if (nextQuestionV3 != null) {
            val timePoint = RegulationParser.getPostTimeByQuestion(nextQuestionV3)
            FileLogger.debug(TAG, "evaluatorError ${(timePoint - ruleModel.delayTime) / 1000}")
            createWork(0, (timePoint - ruleModel.delayTime).toInt(), timePoint)
        } else {
            // With no next question, the clip spans the whole rule window, for example 5.5 s ×
            // 1000 = 5500 ms.
            createWork(0, (ruleModel.duration * 1000).toInt(), 0L)
        }

    }


    override fun handleHoleWords(result: EvaluatorResult, temp: MutableList<PoemScore>) {
        FileLogger.debug(TAG, "handleHoleWords:${resultModel.wordIndexes}")

        // With no scored lines nothing is added or highlighted. Otherwise the last line's score is
        // used.
        if (temp.isEmpty()) {
            return
        }

        //最后一行的评分当做member的评分
        val poemScore = cluHoleWords(result, ruleModel.content, temp[temp.size - 1])

        poemScoreList.add(poemScore)

        scrollTv.setMarkWordColor(R.color.color_FF5F4D)
        // Marks the words listed in resultModel.wordIndexes in a second colour.
        scrollTv.highlightWords(resultModel.wordIndexes)
    }

    internal fun startReadPoem() {
        FileLogger.debug(TAG, "开始读诗 ： $isShowAnswer")

        // Cleared before the guard, so every call resets the end-of-speech gate even when the
        // reading is already showing.
        hasCalledEvaluatorEndSpeech = false

        if (isShowAnswer) {
            return
        }

        isShowAnswer = true
        arcProgress.visibility = View.VISIBLE
        readLottie.visibility = View.VISIBLE

        // The appear animation plays once, and its end listener switches to the looping animation.
        readLottie.repeatCount = 0
        readLottie.setImageAssetsFolder("video_read_poem/appear/images")
        readLottie.setAnimation("video_read_poem/appear/start.json")

        readLottie.removeAllAnimatorListeners()
        readLottie.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator?) {

            }

            override fun onAnimationEnd(animation: Animator?) {
                playLoopLottie()
            }

            override fun onAnimationCancel(animation: Animator?) {

            }

            override fun onAnimationRepeat(animation: Animator?) {

            }
        })
        readLottie.playAnimWithoutSystemScaleValue(readLottie)

        FileLogger.debug(TAG, "questionDuration:$questionDuration")

        // The arc starts full at questionDuration ticks, and time() lowers it by one every 100 ms.
        arcProgress.max = questionDuration
        arcProgress.progress = questionDuration

        //开始倒计时
        startCountDownTimer()
    }

    private fun cancelCountDownTimer() {
        countDownTimer?.let {
            it.cancel()
            countDownTimer = null
        }
    }

    private fun startCountDownTimer() {
        // Counts from questionDuration down to 0 at one call per 100 ms, which is 51 calls for 50
        // ticks. time(0) cancels the timer through questionHandler, and any negative tick in
        // between does nothing.
        cancelCountDownTimer()
        countDownTimer = Timer()
        countDownTimer?.schedule(object : TimerTask() {
            override fun run() {
                if (questionDuration < 0) {
                    return
                }
                time(questionDuration)

                questionDuration -= 1
            }

        }, 0, 100L)
    }

    private fun playLoopLottie() {
        readLottie.repeatCount = LottieDrawable.INFINITE
        readLottie.setImageAssetsFolder("video_read_poem/loop/images")
        readLottie.setAnimation("video_read_poem/loop/loop.json")
        readLottie.playAnimWithoutSystemScaleValue(readLottie)
    }

    private fun startToEvaluate(content: String, during: Double) {
        if (recordFile != null) {
            FileLogger.debug(TAG, "startToEvaluate content $content  during: $during")
            startEvaluateAudio(content, during, recordFile!!)
        }
    }

    private fun startQuestionTimer() {
        FileLogger.debug(TAG, "startQuestionTimer() called")
        cancelQuestionTimer()
        questionTimer = Timer()
        questionTimer!!.schedule(StartQuestionTimerTask(this), 0, 30L)
    }

    fun startReadTimer() {
        FileLogger.debug(TAG, "startReadTimer() called $isStartReadTimer")

        // Runs once per attempt until reSetStateVar clears the flag. The timer state is reset
        // before the subtitle lines are checked.
        if (isStartReadTimer) {
            return
        }

        isStartReadTimer = true

        cancelReadTimer()
        currentIndex = 0
        totalTime = 0

        val lrcList = lrcModel.lines

        if (lrcList.isNullOrEmpty()) {
            FileLogger.debug(TAG, "字幕文件有问题")
            return
        }

        // Subtitle start times are multiplied by 1000 so they can be compared with totalTime in
        // ms.
        var lrcItemStartTime = lrcList[currentIndex].startTime * 1000

        readTimer = Timer()
        readTimer?.schedule(object : TimerTask() {
            override fun run() {
                // Locks on the class object, so every instance of this view shares one lock.
                synchronized(QVideoReadPoemView::class.java) {
                    totalTime += 20

                    // totalTime rises by 20 each tick. A line starting at 1.5 gives 1500, which is
                    // reached on the 75th tick, and the index then moves to the next line.
                    if (totalTime >= lrcItemStartTime) {

                        val index = currentIndex

                        FileLogger.debug(TAG, "totalTime $totalTime  question : $lrcItemStartTime    ${lrcList[index].text}  index $index")

                        currentIndex += 1

                        // After the last line this timer task cancels itself. Otherwise the next
                        // start time is loaded.
                        if (lrcList.size <= currentIndex) {
                            this.cancel()
                        } else {
                            lrcItemStartTime = lrcList[currentIndex].startTime * 1000
                        }

                        updateContent(index)
                    }
                }
            }
        }, 0, 20L)
    }

    private fun updateContent(index: Int) {
        FileLogger.debug(TAG, "updateContent index :$index")

        // Turns the subtitle line index into a position in the poem content, then posts the
        // highlight to the handler because this runs on the timer thread.
        val newIndex = StrUtil.findIndexWithPunctuation(ruleModel.content, index)

        FileLogger.debug(TAG, "updateContent newIndex :$newIndex")

        questionHandler?.post {
            scrollTv.highlightWords(arrayListOf(newIndex))
        }
    }

    internal fun resetAndNext() {
        FileLogger.debug(TAG, "resetAndNext")

        // Sends the same message code as doNext, but with no mix bundle.
        questionHandler?.sendEmptyMessage(10011)

    }

    private fun cancelQuestionTimer() {
        FileLogger.debug(TAG, "cancelQuestionTimer() called")
        questionTimer?.let {
            it.cancel()
            questionTimer = null
        }
    }

    internal fun cancelReadTimer() {
        FileLogger.debug(TAG, "cancelReadTimer() called")
        readTimer?.let {
            it.cancel()
            readTimer = null
        }
    }

    override fun onActivityPause() {
        super.onActivityPause()
        isPause = true
        // Pausing drops the attempt: flags are reset, any running evaluation is stopped, and all
        // three timers are cancelled.
        reSetStateVar()
        FileLogger.debug(TAG, "onActivityPause isPause:$isPause")
        FileLogger.debug(TAG, "倒计时消息取消 语音评测关闭")
        if (evaluator != null && evaluator?.isEvaluating == true) {
            evaluator?.stop()
        }
        evaluating.set(false)
        cancelReadTimer()
        cancelQuestionTimer()
        cancelCountDownTimer()
    }

    override fun onActivityRestart() {
        super.onActivityRestart()
        FileLogger.debug(TAG, "onActivityRestart hasRestart:$hasRestart")
    }

    override fun onActivityResume() {
        super.onActivityResume()
        isPause = false
        FileLogger.debug(TAG, "onActivityResume hasRestart:$hasRestart  isPause:$isPause")

        // Only a restart after a pause replays the question and starts the question timer again. A
        // first resume does nothing here.
        if (hasRestart) {
            hasRestart = false
            FileLogger.debug(TAG, "不是首次启动")
            videoReadListener?.reStartQuestion(ruleModel.replayStart, ruleModel.replayEnd, false)
            initView()
            startQuestionTimer()
        }
    }

    private fun createWork(cutStart: Int, cutEnd: Int, nextPostTime: Long) {
        // With a missing or empty recording nothing is cut, so cutStart and cutEnd keep their
        // previous values.
        if (recordFile?.exists() == false || recordFile?.length() == 0L) {
            FileLogger.debug(TAG, "录音文件为空")
            return
        }

        val recordFilePath = recordFile?.path

        if (recordFilePath.isNullOrEmpty()) {
            return
        }

        // The clip goes into the clip folder under the record cache, and its delayed copy goes to
        // the audio path, whose parent is created below.
        val targetPath = "${recordFileCacheDir?.path}${File.separator}clip${File.separator}${FileUtils.RecordFileCache.getClipFileName(questionV3)}"

        val dir = File("${recordFileCacheDir?.path}${File.separator}clip")

        if (!dir.exists()) {
            dir.mkdirs()
        }
        File(FileUtils.RecordFileCache.getAudioPath(questionV3)).parentFile?.mkdirs()
        FileLogger.debug(TAG, "mAudioFile : ${recordFile?.length()} target : $targetPath")
        FileLogger.debug(TAG, "current : ${ruleModel.delayTime}  nextQuestion : $nextPostTime === $questionV3 ")

        this.cutStart = cutStart
        this.cutEnd = cutEnd

        val duration = cutEnd - cutStart

        // When there is no span to cut and no tail beyond delayTime, for example createWork(0, 0,
        // 0L), the whole recording is copied on the IO dispatcher instead.
        if (duration <= 0 && nextPostTime - ruleModel.delayTime <= 0) {
            FileLogger.debug(TAG, "文件需剪切时长异常，直接copy文件 ${recordFile!!.parentFile} to $targetPath")
            GlobalScope.launch(Dispatchers.IO) {
                if (FileUtils.copyFile(recordFile, targetPath)) {
                    FileLogger.debug(TAG, "copy文件成功，延迟音频")
                    FFMpegUtil.delayAudio(targetPath, ruleModel.delayTime, FileUtils.RecordFileCache.getAudioPath(questionV3), null)
                } else {
                    FileLogger.debug(TAG, "文件copy失败")
                }
            }
        } else {
            // Cuts from cutStart in seconds for duration/1000 seconds. For example, 1200 and 4700
            // give "1.2" and 3.5, and the tail is (nextPostTime − delayTime)/1000. A successful
            // cut is then delayed by delayTime into the audio path.
            MediaUtils.cutAudio(recordFile!!.path, (cutStart / 1000.0).toString(), duration / 1000.0, (nextPostTime - ruleModel.delayTime).toDouble() / 1000, targetPath, object : CutAudioCallback {
                override fun onSuccess() {
                    FileLogger.debug(TAG, "MediaUtils.cutAudio : onSuccess then to delay")
                    FFMpegUtil.delayAudio(targetPath, ruleModel.delayTime, FileUtils.RecordFileCache.getAudioPath(questionV3), null)
                }

                override fun onFailed() {
                    FileLogger.debug(TAG, "MediaUtils.cutAudio : onFailed")
                }

            })
        }
    }

    /**
     * View changes are posted to questionHandler because the countdown calls this from a Timer
     * thread. At 0 the arc and the animation are removed and the timer is cancelled.
     */
    private fun time(time: Int) {
        questionHandler?.post {
            if (time <= 0) {
                FileLogger.debug(TAG, "倒计时结束")
                cancelCountDownTimer()
                arcProgress.progress = 0
                arcProgress.visibility = View.GONE
                readLottie.cancelAnimation()
                readLottie.visibility = View.GONE
                // The reading's time is up: its evaluation ends (with recording off, with the
                // full-marks result the base gives)
                if (isEvaluating() || !AppConfig.isTVNeedRecord) {
                    stopIseEvaluating()
                }
                return@post
            }

            arcProgress.progress = time
        }

        // Logs once per second, because ticks are 100 ms apart and 10 ticks make one second.
        if (time % 10 == 0) {
            FileLogger.debug(TAG, "倒计时剩余:$time")
        }
    }

    override fun needChangeMagicStoneLottie(): Boolean {
        return true
    }

    override fun needRestoreVoice(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.q_video_read_poem_view
    }

    override fun getType(): Int {
        return 114
    }
}
