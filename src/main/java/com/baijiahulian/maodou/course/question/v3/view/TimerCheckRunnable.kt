/*
 * Polled check that decides when to pop a question during video playback. It copies the video
 * position into the view and picks a trigger time from the rule. Once the position comes within
 * 100 ms of that time, it cancels the owning StartTimerTask, calls checkTimeState, may stop
 * playback and sends message 10010 to questionHandler.
 */
package com.baijiahulian.maodou.course.question.v3.view

import com.ixtavan.ei.common.logging.FileLogger

class TimerCheckRunnable(private val timerTask: StartTimerTask) : Runnable {
    override fun run() {
        // A missing videoListener counts as position 0.
        timerTask.voiceView.currentPosition = timerTask.voiceView.videoListener?.getCurrentPosition()
                ?: 0
        val showingQuestion = (timerTask.voiceView.currentState != 1
                && timerTask.voiceView.currentState != 0)
        // With per-state delays, states 0 and 1 use pausedDelay and every other state uses
        // playingDelay.
        val startTime = if (timerTask.voiceView.rule.hasStateDelays()) {
            if (showingQuestion)
                timerTask.voiceView.rule.playingDelay()
            else
                timerTask.voiceView.rule.pausedDelay()
        } else timerTask.voiceView.rule.delay()

        if (startTime != 0L) {
            FileLogger.debug("QVoiceView", "choice start timer delay $startTime current : ${timerTask.voiceView.currentPosition} currentState: ${timerTask.voiceView.currentState}")
            // 当前播放位置在弹题时间前后 100ms 内时弹题
            var showingTaskPop = false
            // Example: startTime 5000 matches positions 4901 through 5099, because both bounds are
            // exclusive.
            if (timerTask.voiceView.currentPosition > startTime.toInt() - 100 && timerTask.voiceView.currentPosition < startTime.toInt() + 100) {
                showingTaskPop = true
            }

            if (showingTaskPop) {
                FileLogger.debug("QVoiceView", "will to show question")
                timerTask.cancel()
                timerTask.voiceView.checkTimeState()
                // 弹题时暂停播放
                if (timerTask.voiceView.currentState == 2 && timerTask.voiceView.rule.pauseMode() == 1) {
                    timerTask.voiceView.videoListener?.stopPlay()
                }
                timerTask.voiceView.questionHandler?.sendEmptyMessage(10010)
            }
        } else {
            FileLogger.debug("QVoiceView", "start timer delay 0")
            timerTask.cancel()
            timerTask.voiceView.checkTimeState()
            timerTask.voiceView.questionHandler?.sendEmptyMessage(10010)
        }
    }
}
