package com.baijiahulian.maodou.course.question.v3.view

import java.util.TimerTask

/**
 * Follows the main video for a video read-poem line (every 30 ms): at the line's start time it is
 * shown (10010), from its record start the reading, the recording and the lyric timer run (each
 * once an attempt); a main video already past the record end skips the line. The work is posted to the view's thread.
 */
class StartQuestionTimerTask(private val view: QVideoReadPoemView) : TimerTask() {
    private var shown = false
    private var started = false

    override fun run() {
        view.post {
            val position = view.videoListener?.getCurrentPosition() ?: return@post
            view.currentPosition = position
            val rule = view.ruleModel
            if (!shown && position >= rule.startTime) {
                shown = true
                view.questionHandler?.sendEmptyMessage(10010)
            } else if (shown && position >= rule.recordStartTime) {
                if (!started && position > rule.recordEndTime) {
                    cancel()
                    view.resetAndNext()
                    return@post
                }
                started = true
                view.startReadPoem()
                view.startRecord()
                view.startReadTimer()
            }
        }
    }
}
