package com.baijiahulian.maodou.course.question.v3.view

import com.baijiahulian.maodou.course.question.view.BaseQuestionView
import java.util.TimerTask

/**
 * Runs on the Timer thread and only posts the check of its host onto the view's thread, so view
 * state is read on the UI thread: QLightInteractionView's StartTimerCheckRunnable,
 * QVoiceSpeakView's StartTimerRunnable, QVoiceView's TimerCheckRunnable.
 */
class StartTimerTask(val view: BaseQuestionView) : TimerTask() {

    /** The host as QVoiceView, the name TimerCheckRunnable reads it under */
    val voiceView: QVoiceView get() = view as QVoiceView

    @Volatile
    private var cancelled = false

    override fun cancel(): Boolean {
        cancelled = true
        return super.cancel()
    }

    override fun run() {
        //计时器查看播放时间，然后判断是否到了展示题目的时间点
        val check = when (view) {
            is QLightInteractionView -> StartTimerCheckRunnable(this)
            is QVoiceSpeakView -> StartTimerRunnable(this)
            else -> TimerCheckRunnable(this)
        }
        // Ticks already posted when a check cancels the task are dropped, so the question shows once
        view.post { if (!cancelled) check.run() }
    }
}
