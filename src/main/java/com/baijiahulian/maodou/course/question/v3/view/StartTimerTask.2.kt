package com.baijiahulian.maodou.course.question.v3.view

import java.util.TimerTask

/**
 * Posting moves each Timer-thread tick onto the view's thread.
 */
class StartTimerTask constructor(internal val view: QVoiceSpeakView) : TimerTask()   {
    override fun run(){
        view.post(StartTimerRunnable(this))
    }
}
