/*
 * Consumes every touch on the watched view and posts a success Lottie play onto the question view.
 */
package com.baijiahulian.maodou.course.question.v3.view

import android.view.MotionEvent
import android.view.View
import com.ixtavan.ei.common.logging.FileLogger

class PlayLottieLoopTouchListener(val view: QLightInteractionView) : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        FileLogger.Logger.debug("QLightInteractionView", "onTouch  x :${event?.x}  y: :${event?.y} ")
        FileLogger.Logger.debug("QLightInteractionView", "点击有效位置")
        view.post(PlayLottieLoopTouchRunnable(this));
        // Each event, including moves and the lift, posts its own play.
        return true
    }
}
