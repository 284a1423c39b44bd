package com.baijiahulian.maodou.course.question.v3.view

import java.util.TimerTask

/**
 * Runs on the Timer thread and only posts the check, so view state is read on the UI thread.
 */
class StartTimerTask(val voiceView: QVoiceView) : TimerTask() {

    override fun run() {
        voiceView.post(TimerCheckRunnable(this))
    }
}
