/*
 * The second run, counted in the view's flag, cancels the timer and completes the question.
 */
package com.baijiahulian.maodou.course.question.v3.view

class GoToNextRunnable(private val view: QLightInteractionView) : Runnable {
    override fun run() {
        view.flag += 1
        if (view.flag == 2) {
            view.cancelTimer()
            view.completeQuestionView()
        }
    }
}
