/*
 * Runs on the view's thread, calling playLottieSuccess(true) on the listener's question view.
 */
package com.baijiahulian.maodou.course.question.v3.view

class PlayLottieLoopTouchRunnable(private val listener: PlayLottieLoopTouchListener) : Runnable {
    override fun run() {
        listener.view.playLottieSuccess(true)
    }
}
