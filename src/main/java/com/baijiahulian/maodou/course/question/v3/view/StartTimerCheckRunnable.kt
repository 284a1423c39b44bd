/*
 * Each tick compares the video position with the rule's start and stop stamps, within plus or
 * minus 100, sending message 10010 near the start and cancelling the task near the stop.
 */
package com.baijiahulian.maodou.course.question.v3.view

import com.ixtavan.ei.common.logging.FileLogger

class StartTimerCheckRunnable(private val task: StartTimerTask) : Runnable {
    override fun run() {
        val view = task.view as QLightInteractionView
        view.currentPosition = view.videoListener?.getCurrentPosition() ?: 0L

        // Open window: start 5000 matches 4901 to 5099; a zero start instead shows at once and
        // cancels.
        if (view.ruleModel.startTimeStamp != 0L) {
            if (view.currentPosition > view.ruleModel.startTimeStamp.toInt() - 100 && view.currentPosition < view.ruleModel.startTimeStamp.toInt() + 100) {
                //start
                FileLogger.Logger.debug("QLightInteractionView", "will to show question")
                view.questionHandler?.sendEmptyMessage(10010)
            }
        } else {//开始时间为0
            FileLogger.Logger.debug("QLightInteractionView", "start timer delay 0")
            task.cancel()
            view.questionHandler?.sendEmptyMessage(10010)
        }
        if (view.currentPosition > view.ruleModel.stopTimeStamp.toInt() - 100 && view.currentPosition < view.ruleModel.stopTimeStamp.toInt() + 100) {
            //stop
            FileLogger.Logger.debug("QLightInteractionView", "will to stopTimeStamp")
            // An unfinished Lottie is played with false before stopping.
            if (!view.lottieFinish) {
                view.playLottieSuccess(false)
            }
            task.cancel()
        }
    }
}
