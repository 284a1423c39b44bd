package com.baijiahulian.maodou.course.question.v3.view

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.baijiahulian.maodou.ResourceIds.ViewIds
import com.baijiahulian.maodou.course.data.PoemScore
import com.baijiahulian.maodou.data.vo.VoiceResult
import com.baijiahulian.maodou.course.question.view.EvaluationActionListener
import com.baijiahulian.maodou.course.question2.BaseRegulation
import com.baijiahulian.maodou.course.question2.ResourcePathCache
import com.baijiahulian.maodou.course.resource.Question
import com.baijiahulian.maodou.course.resource.Session
import com.baijiahulian.maodou.utils.AudioPlayer
import com.baijiahulian.maodou.widget.VoiceRecordView
import com.baijiahulian.tvmaodou.R
import com.bumptech.glide.Glide
import com.ixtavan.ei.common.animation.playAnimWithoutSystemScaleValue
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.lib.response.EvaluatorResult
import java.io.File
import java.util.Timer

/**
 * 语音题 (103, 104): at its time in the video (StartTimerTask, TimerCheckRunnable) the stem's text
 * and picture show and its audio plays; then the child reads the text aloud and is scored. The
 * stones fly in here (MagicStoneAnimatorListener), the recording plays back, and the question ends.
 */
open class QVoiceView(context: Context) : QBaseEvaluateQuestionView(context), EvaluationActionListener {

    var rule = BaseRegulation.VoiceConfig()
    var currentPosition = 0L
    /** 0 before the question's time, 2 once it is reached */
    var currentState = 0
    private var timer: Timer? = null

    override fun getLayoutId(): Int = R.layout.q_voice_layout

    override fun setSessionAndQuestionV3(session: Session, question: Question) {
        super.setSessionAndQuestionV3(session, question)
        (regulation as? BaseRegulation.VoiceConfig)?.let { rule = it }
        visibility = View.INVISIBLE
    }

    override fun onAdd(qPosition: Int, sPosition: Int, delayTime: Long) {
        super.onAdd(qPosition, sPosition, delayTime)
        timer = Timer().apply { schedule(StartTimerTask(this@QVoiceView), 0, 30) }
    }

    fun checkTimeState() {
        currentState = 2
    }

    override fun showQuestion() {
        super.showQuestion()
        visibility = View.VISIBLE
        startQuestionTime = System.currentTimeMillis()
        findViewById<TextView>(R.id.voiceText).text = rule.text
        ResourcePathCache.getResourceFile(rule.image)?.let { Glide.with(this).load(it).into(findViewById<ImageView>(R.id.voiceImage)) }
        val recordView = findViewById<VoiceRecordView>(ViewIds.readVoiceRecordView)
        val seconds = if (rule.duration > 0) Math.ceil(rule.duration).toInt() else 3
        val record = Runnable {
            recordView.setOnCountDownListener(object : VoiceRecordView.OnCountDownListener {
                override fun countDownTime(time: Int) {}
                override fun countDownOver() = stopEvaluate()
            })
            recordView.updateViewState(2, seconds, false)
            startEvaluateAudio(rule.text, seconds.toDouble(), File(recordFileCacheDir, "voice_${questionV3.qId}_${System.currentTimeMillis()}.pcm"))
        }
        val audio = ResourcePathCache.getResourceFile(rule.audio)
        if (audio == null) {
            record.run()
        } else {
            AudioPlayer.play(audio.absolutePath, 0)
            AudioPlayer.player?.setOnCompletionListener { questionHandler?.post(record) }
        }
    }

    override fun stopEvaluate() = stopIseEvaluating()

    override fun needAutoEvaluate() = false

    override fun onEndOfSpeech() {}

    // The result is the second of the two signals checkResult waits for, the end of speech the first
    override fun evaluatorSuccess(voiceResult: VoiceResult) {
        super.evaluatorSuccess(voiceResult)
        checkResult()
    }

    // A failed scoring counts as the result, for one stone
    override fun onErrorOfSpeech() {
        selectErrorNumber = 2
        checkResult()
    }

    override fun handleHoleWords(result: EvaluatorResult, tempPoemScoreList: MutableList<PoemScore>) {
        tempPoemScoreList.firstOrNull()?.let { cluHoleWords(result, it.text.toString(), it) }
    }

    override fun needToShowEndEffectAnim() = true

    /** With the animation: the stones (on the view's thread, as the result may come on the socket's); without (after the playback): end */
    override fun handleEvaluateResult(fromAnimation: Boolean) {
        if (fromAnimation) questionHandler?.post { showStones() } else super.handleEvaluateResult(false)
    }

    /** Reports the reading and flies its stones in */
    open fun showStones() {
        reportReading()
        findViewById<View>(ViewIds.magicRootViewQues).visibility = View.VISIBLE
        findViewById<LottieAnimationView>(ViewIds.magicStoneViewQues).apply {
            setAnimation("question/magic_stone.json")
            removeAllAnimatorListeners()
            addAnimatorListener(MagicStoneAnimatorListener(this@QVoiceView))
            playAnimWithoutSystemScaleValue(this)
        }
    }

    /** Reports the reading: its stones (3 less the misses), score and recording */
    fun reportReading() {
        endQuestionTime = System.currentTimeMillis()
        report(sessionV3.sessionId, AuthManager.instance.getUserId(), questionV3.qId, questionV3.qTypeId, 3 - selectErrorNumber,
                overallScore.toString(), recordFile?.absolutePath ?: "", requestId, totalScore, (endQuestionTime - startQuestionTime) / 1000)
    }

    override fun releaseQuestion() {
        super.releaseQuestion()
        timer?.cancel()
    }
}
