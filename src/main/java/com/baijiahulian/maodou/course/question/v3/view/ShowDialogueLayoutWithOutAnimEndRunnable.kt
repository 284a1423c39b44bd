/*
 * Runs after the no-animation dialogue switch and calls playSignalLottie(false) on its container.
 */
package com.baijiahulian.maodou.course.question.v3.view

internal class ShowDialogueLayoutWithOutAnimEndRunnable(private val runnable: ShowDialogueLayoutWithOutAnimRunnable) : Runnable {

    override fun run() {
        runnable.container.playSignalLottie(false)
    }

}
