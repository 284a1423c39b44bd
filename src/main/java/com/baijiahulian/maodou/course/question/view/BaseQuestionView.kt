/*
 * Holds the state that one question shares with its subclasses and with the session around it. The
 * caller sets the regulation, and setSessionAndQuestionV3 then replaces it with what
 * RegulationParser builds from it and the question. Subclasses afterwards read their own config
 * from it and start their timing in onAdd. Showing and ending go through questionHandler on the
 * main thread, and releaseQuestion or onActivityDestroy drop every pending step.
 */
package com.baijiahulian.maodou.course.question.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView
import com.baijiahulian.maodou.common_log.ReportUtils
import com.baijiahulian.maodou.course.question.interfaces.IQuestionThemeAction
import com.baijiahulian.maodou.course.question.interfaces.IQuestionVideoAction
import com.baijiahulian.maodou.course.question.interfaces.QuestionListener
import com.baijiahulian.maodou.course.question.interfaces.QuestionThemeItem
import com.baijiahulian.maodou.course.question2.BaseRegulation
import com.baijiahulian.maodou.course.question2.RegulationParser
import com.baijiahulian.maodou.course.resource.Question
import com.baijiahulian.maodou.course.resource.Session
import com.baijiahulian.maodou.utils.AudioPlayer
import com.baijiahulian.maodou.utils.IAnimListener

/**
 * The view of one question in a session: it inflates its layout (getLayoutId) when made, and
 * holds the regulation the factory attached, which RegulationParser fills from the question.
 * Its handler drives the steps: 10010 shows the question, 10011 ends it (arg1 the stars, obj
 * handed on), 10012 shows the guide arg1, 10017 the sub question.
 */
abstract class BaseQuestionView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        FrameLayout(context, attrs, defStyleAttr), IQuestionThemeAction {

    var regulation: BaseRegulation? = null
    var qListener: QuestionListener? = null
    var videoListener: IQuestionVideoAction? = null
    var sessionV3: Session = Session()
    var questionV3: Question = Question()
    /** The question of the old package format: the same question */
    var question: Question = questionV3
    var questionPosition = 0
    var sessionPosition = 0
    var questionView: View? = null
    /**
     * Counts the wrong answers so far; subclasses turn it into stones as 3 less this count, so two
     * misses give 1 stone, and a failed voice scoring sets it straight to 2.
     */
    var selectErrorNumber = 0
    /**
     * Set when the question shows; the reported learning time is (endQuestionTime -
     * startQuestionTime) / 1000 in whole seconds, so 12,800 ms gives 12.
     */
    var startQuestionTime = 0L
    var endQuestionTime = 0L
    /**
     * Set on the first right answer; it blocks a second finish and silences option audio still
     * queued by playSelectionAudioOneByOneV3.
     */
    var hasClicked = false
    var hasRestart = false
    var cloudExitEnd = false
    var itemOne: RecyclerView.ItemDecoration? = null
    var itemTwo: RecyclerView.ItemDecoration? = null
    var activityIntent: Intent? = null

    /**
     * Bound to the main looper, so every step runs on the UI thread, whichever thread sends the
     * message.
     */
    var questionHandler: Handler? = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                10010 -> showQuestion()
                10011 -> {
                    // Stamped again here, so any time a subclass recorded is overwritten with the
                    // moment the end message is handled.
                    endQuestionTime = System.currentTimeMillis()
                    qListener?.onQuestionFinished(questionV3.qId, questionV3.qTypeId, msg.arg1, msg.obj)
                }
                10012 -> showGuide(msg.arg1)
                10017 -> showSubQuestion()
            }
        }
    }

    /**
     * Runs in the superclass constructor, before any subclass field is set, so getLayoutId
     * overrides must not depend on subclass state. The layout is attached to this view, which lets
     * subclasses find their views by id.
     */
    init {
        if (getLayoutId() != 0) {
            LayoutInflater.from(context).inflate(getLayoutId(), this, true)
        }
    }

    /** The question's layout; 0 for none */
    open fun getLayoutId(): Int = 0

    open fun getType(): Int = questionV3.qTypeId

    fun setQuestionRegulation(regulation: BaseRegulation?) {
        this.regulation = regulation
    }

    fun getQuestionRegulation(): BaseRegulation? = regulation

    /**
     * Subclasses call this first and then cast regulation to their own config. A regulation from
     * setQuestionRegulation must therefore be set before this call, or the parser never receives
     * it.
     */
    open fun setSessionAndQuestionV3(session: Session, question: Question) {
        sessionV3 = session
        questionV3 = question
        this.question = question
        regulation = RegulationParser.parseRegulation(question, regulation)
    }

    fun setQuestionListener(listener: QuestionListener?) {
        qListener = listener
    }

    fun removeQuestionListener() {
        qListener = null
    }

    fun setVideoActionListener(listener: IQuestionVideoAction?) {
        videoListener = listener
    }

    open fun onAdd(qPosition: Int, sPosition: Int, delayTime: Long) {
        questionPosition = qPosition
        sessionPosition = sPosition
    }

    /** Loads what the question needs before it is shown (SessionActivity preloads 107 and 108) */
    open fun preload() {}

    open fun showQuestion() {
        qListener?.onQuestionStart()
    }

    /**
     * Drops every pending message and posted runnable, such as queued option audio and a scheduled
     * guide (10012); subclasses cancel their own timers after this.
     */
    open fun releaseQuestion() {
        questionHandler?.removeCallbacksAndMessages(null)
    }

    open fun onRemoved() {}
    open fun onActivityCreate(scope: LifecycleCoroutineScope) {}
    open fun onActivityStart() {}
    open fun onActivityResume() {}
    open fun onActivityPause() {}
    open fun onActivityStop() {}
    open fun onActivityRestart() {}
    open fun onActivityDestroy() {
        questionHandler?.removeCallbacksAndMessages(null)
    }
    open fun onActivityKeyDown(keyCode: Int, event: KeyEvent?) {}
    open fun onActivityKeyUp(keyCode: Int, event: KeyEvent?) {}
    open fun cloudEnterAnimEnd() {}
    open fun cloudExitAnimEnd() {
        cloudExitEnd = true
    }

    open fun needTips(): Boolean = false
    open fun needToPlayEnterAnim(): Boolean = true
    open fun updateViewFocus() {}
    open fun showSubQuestion() {}
    open fun showGuide(guideType: Int) {}
    open fun showLottieTransition(animType: Int) {}

    /** Plays the enter or leave animation, here none: the listener hears it end at once */
    open fun transferAnim(enter: Boolean, listener: IAnimListener?) {
        // Both calls come at once on the caller's thread, so whatever waits for the end goes on
        // without delay.
        listener?.onAnimStart()
        listener?.onAnimEnd()
    }

    override fun needToApplyTheme(): Boolean = false

    override fun <T : View> useTheme(theme: MutableList<QuestionThemeItem<T>>) {}

    /** Whether the activity showing this question is still alive */
    fun verifyActivity(): Boolean {
        // A context that is not itself an Activity counts as not alive.
        val activity = context as? Activity ?: return false
        return !activity.isFinishing && !activity.isDestroyed
    }

    fun cancelTipsTimer() {
        // Only the guide message is removed; other pending steps stay.
        questionHandler?.removeMessages(10012)
    }

    /** Reads the options out one after another, [interval] ms apart, each from the audio its item view holds as tag */
    fun playSelectionAudioOneByOneV3(recyclerView: RecyclerView, interval: Long) {
        // Delays follow each child's index, so a child without a String tag leaves a gap: with
        // interval 1000 and the middle of three untagged, the first plays at 0 ms and the third at
        // 2000 ms. hasClicked is checked when each one plays, not when it is queued.
        for (index in 0 until recyclerView.childCount) {
            val audio = recyclerView.getChildAt(index).tag as? String ?: continue
            questionHandler?.postDelayed({ if (!hasClicked) AudioPlayer.play(audio, 0) }, interval * index)
        }
    }

    fun report(sessionId: Int, uid: String, questionId: Int, qTypeId: Int, stoneVal: Int, voiceResult: String,
               voiceUrl: String, requestId: String, score: Int, learnDuration: Long) {
        qListener?.questionReport(sessionId, uid, questionId, qTypeId, stoneVal, voiceResult, voiceUrl, requestId, score, learnDuration)
    }

    fun reportResourceError(message: String) {
        ReportUtils.reportWithSelfServer("question_resource_error", message)
    }

    fun setBackground(resId: Int, context: Context) {
        qListener?.setRootViewBg(resId)
    }

    fun setIntent(intent: Intent?) {
        activityIntent = intent
    }
}
