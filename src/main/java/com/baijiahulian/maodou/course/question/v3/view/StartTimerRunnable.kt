/*
 * Compares the video's playback position with the rule's delay and, on a match, cancels its
 * StartTimerTask, updates the time state and sends message 10010 to questionHandler. Nothing
 * happens unless the task's view is a QVoiceSpeakView; a zero delay matches at once.
 */
package com.baijiahulian.maodou.course.question.v3.view

import com.ixtavan.ei.common.logging.FileLogger

internal class StartTimerRunnable constructor(internal val task: StartTimerTask)  : Runnable {
    override fun run(){
        if (task.view !is QVoiceSpeakView) return
        task.view.currentPosition =  task.view.videoListener?.getCurrentPosition() ?: 0 // 询问当前时间
        // Timed rules use activeDelay unless currentState is 0 or 1, which use idleDelay; untimed
        // rules use delay().
        var delay = if (task.view.rule.isTimed)  {
            if (task.view.currentState != 1 && task.view.currentState != 0) {
                task.view.rule.activeDelay()
            } else {
                task.view.rule.idleDelay()
            }
        } else {
            task.view.rule.delay().toLong()
        }
        if (delay != 0L) {
            FileLogger.debug("QVoiceSpeakView", "choice start timer delay $delay current : ${task.view.currentPosition} currentState: ${task.view.currentState}")
            // Matches within 100 ms on either side, bounds excluded: for a delay of 3000,
            // positions 2901 to 3099 trigger, and any other run does nothing.
            if (task.view.currentPosition > delay.toInt() - 100  && task.view.currentPosition < delay.toInt()+100) { // +100ms 误差
                FileLogger.debug("QVoiceSpeakView", "will to show question" )
                task.cancel()
                task.view.checkTimeState()
                if (task.view.currentState == 2 &&  task.view.rule.showMode() == 1) {
                    task.view.videoListener?.stopPlay()
                }
                // 展示题目
                if (!  task.view.hasShowQuestion) {
                    // The flag is set before sending, so later runs skip the send while it stays
                    // true.
                    task.view.hasShowQuestion = true
                    task.view.questionHandler?.sendEmptyMessage(10010)
                }
            }
        } else {
            FileLogger.debug("QVoiceSpeakView", "start timer delay 0" )
            task.cancel()
            task.view.checkTimeState()
            if (!  task.view.hasShowQuestion) {
                task.view.hasShowQuestion = true
                task.view.questionHandler?.sendEmptyMessage(10010)
            }
        }
    }
}
