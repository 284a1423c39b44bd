package com.baijiahulian.maodou.course.question.view

import android.content.Context
import android.view.View
import com.baijiahulian.maodou.course.question2.RegulationParser
import com.baijiahulian.maodou.utils.AudioPlayer
import java.util.Timer
import java.util.TimerTask

/**
 * A question that waits for its time in the session's video, like the choice views: a 30 ms timer
 * follows the video, and at [showTime] the video pauses and the question shows (10010). The right
 * answer ends it through the session's stone animation ([finishWithStones]), which reports it.
 */
abstract class QTimedQuestionView(context: Context) : BaseQuestionView(context) {

    private var timer: Timer? = null

    /** The question's time in the video, in ms, as the session reads it (-1, at once, where its type has none) */
    open fun showTime(): Long = RegulationParser.getPostTime(regulation)

    override fun onAdd(qPosition: Int, sPosition: Int, delayTime: Long) {
        super.onAdd(qPosition, sPosition, delayTime)
        visibility = View.INVISIBLE
        timer = Timer().apply {
            schedule(object : TimerTask() {
                override fun run() {
                    questionHandler?.post { checkTime() }
                }
            }, 0, 30)
        }
    }

    // On the view's thread, as the player is read there
    private fun checkTime() {
        if (timer == null || (videoListener?.getCurrentPosition() ?: 0L) < showTime() - 100) return
        cancelTimer()
        videoListener?.stopPlay()
        questionHandler?.sendEmptyMessage(10010)
    }

    override fun showQuestion() {
        super.showQuestion()
        visibility = View.VISIBLE
        startQuestionTime = System.currentTimeMillis()
    }

    /** The target the child answers on (OK or a tap), focused: its click brings the stones after [effect] */
    fun answerOn(target: View, effect: (View) -> Unit) {
        target.setOnClickListener {
            effect(it)
            finishWithStones()
        }
        target.requestFocus()
    }

    /** A wrong answer: dimmed, counted (each costs a stone) and told with the try-again voice */
    fun wrongAnswer(view: View) {
        selectErrorNumber++
        view.alpha = 0.4f
        AudioPlayer.play("Y02_1.mp3", 1)
    }

    /** The right answer, once: its stones (3 less the wrong answers) go to the session's stone animation, which reports them and ends the question */
    fun finishWithStones() {
        if (hasClicked) return
        hasClicked = true
        endQuestionTime = System.currentTimeMillis()
        qListener?.showMagicStoneLottie(selectErrorNumber, "", "", "", 0, (endQuestionTime - startQuestionTime) / 1000)
    }

    fun cancelTimer() {
        timer?.cancel()
        timer = null
    }

    override fun releaseQuestion() {
        super.releaseQuestion()
        cancelTimer()
    }
}
