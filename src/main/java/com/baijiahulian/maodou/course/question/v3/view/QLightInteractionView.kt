package com.baijiahulian.maodou.course.question.v3.view

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.airbnb.lottie.LottieAnimationView
import com.baijiahulian.maodou.course.question.interfaces.IVideoReadPoemListener
import com.baijiahulian.maodou.course.question.view.BaseQuestionView
import com.baijiahulian.maodou.course.question2.BaseRegulation
import com.baijiahulian.maodou.course.question2.ResourcePathCache
import com.baijiahulian.maodou.course.resource.Question
import com.baijiahulian.maodou.course.resource.Session
import com.baijiahulian.maodou.utils.AudioPlayer
import com.baijiahulian.tvmaodou.R
import com.ixtavan.ei.common.animation.playAnimWithoutSystemScaleValue
import com.ixtavan.ei.user.AuthManager
import java.io.File
import java.util.Timer

/**
 * 轻互动 (112; also a child of the video read-poem container): while the video plays on, from its
 * start point (StartTimerTask, StartTimerCheckRunnable) a Lottie from the package shows at the
 * rule's place, its ready part and then its loop; a touch or OK on it (PlayLottieLoopTouchListener)
 * plays its finish part and voice. At the stop point it finishes by itself. When both the finish
 * part and the voice are over (GoToNextRunnable) the question ends.
 */
class QLightInteractionView(context: Context) : BaseQuestionView(context) {

    var ruleModel = BaseRegulation.LightInteractionConfig()
    var currentPosition = 0L
    var lottieFinish = false
    var flag = 0
    private var timer: Timer? = null
    private var isShowing = false
    private var stones = 0
    private var videoReadListener: IVideoReadPoemListener? = null

    override fun getLayoutId(): Int = R.layout.q_light_interaction_layout

    override fun setSessionAndQuestionV3(session: Session, question: Question) {
        super.setSessionAndQuestionV3(session, question)
        (regulation as? BaseRegulation.LightInteractionConfig)?.let { ruleModel = it }
    }

    fun setVideoReadListener(listener: IVideoReadPoemListener?) {
        videoReadListener = listener
    }

    override fun onAdd(qPosition: Int, sPosition: Int, delayTime: Long) {
        super.onAdd(qPosition, sPosition, delayTime)
        visibility = View.INVISIBLE
        timer = Timer().apply { schedule(StartTimerTask(this@QLightInteractionView), 0, 30) }
    }

    override fun showQuestion() {
        // The start window lasts several ticks: the question shows on the first
        if (isShowing) return
        isShowing = true
        super.showQuestion()
        visibility = View.VISIBLE
        startQuestionTime = System.currentTimeMillis()
        findViewById<View>(R.id.lightMaskView).visibility = if (ruleModel.mask) View.VISIBLE else View.GONE
        val lottie = findViewById<LottieAnimationView>(R.id.lightLottieView)
        if (ruleModel.width > 0 && ruleModel.height > 0) {
            lottie.layoutParams = FrameLayout.LayoutParams(ruleModel.width, ruleModel.height).apply {
                leftMargin = ruleModel.positionX
                topMargin = ruleModel.positionY
            }
        }
        lottie.setOnTouchListener(PlayLottieLoopTouchListener(this))
        lottie.setOnClickListener { playLottieSuccess(true) }
        lottie.requestFocus()
        lottie.addAnimatorListener(object : android.animation.AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: android.animation.Animator?) {
                lottie.removeAllAnimatorListeners()
                if (!lottieFinish) lottie.playFrom(ruleModel.lottieLoop, -1)
            }
        })
        if (!lottie.playFrom(ruleModel.lottieReady, 0)) lottie.playFrom(ruleModel.lottieLoop, -1)
    }

    /** Touched (true) or come to its stop point (false), once: reports, then the finish part and the voice */
    fun playLottieSuccess(touch: Boolean) {
        if (lottieFinish) return
        lottieFinish = true
        stones = if (touch) 3 else 0
        endQuestionTime = System.currentTimeMillis()
        report(sessionV3.sessionId, AuthManager.instance.getUserId(), questionV3.qId, questionV3.qTypeId, stones, "", "", "", 0,
                (endQuestionTime - startQuestionTime) / 1000)
        val lottie = findViewById<LottieAnimationView>(R.id.lightLottieView)
        lottie.removeAllAnimatorListeners()
        lottie.addAnimatorListener(object : android.animation.AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: android.animation.Animator?) {
                lottie.removeAllAnimatorListeners()
                post(GoToNextRunnable(this@QLightInteractionView))
            }
        })
        if (!lottie.playFrom(ruleModel.lottieFinish, 0)) GoToNextRunnable(this).run()
        val voice = ResourcePathCache.getResourceFile(ruleModel.voice)
        if (voice == null) {
            GoToNextRunnable(this).run()
        } else {
            AudioPlayer.play(voice.absolutePath, 0)
            AudioPlayer.player?.setOnCompletionListener { post(GoToNextRunnable(this)) }
        }
    }

    fun cancelTimer() {
        timer?.cancel()
        timer = null
    }

    fun completeQuestionView() {
        questionHandler?.obtainMessage(10011, stones, 0)?.sendToTarget()
    }

    override fun releaseQuestion() {
        super.releaseQuestion()
        cancelTimer()
    }

    /** Plays the Lottie of a package file (its JSON, or a folder holding data.json and images/) [repeat] more times; false when the package has none */
    private fun LottieAnimationView.playFrom(uuid: String, repeat: Int): Boolean {
        val resource = ResourcePathCache.getResourceFile(uuid) ?: return false
        val json = if (resource.isDirectory) File(resource, "data.json") else resource
        if (!json.exists()) return false
        setImageAssetDelegate(LottieImageAssetDelegate(Pair(File(json.parentFile, "images").absolutePath, json)))
        setAnimationFromJson(json.readText(), uuid)
        repeatCount = repeat
        playAnimWithoutSystemScaleValue(this)
        return true
    }
}
