package com.baijiahulian.maodou.course.question.v3.view

/** After an error replay is set going, the camera goes back to its preview */
internal class ReStartQuestionErrorRunnable(private val runnable: ReStartQuestionRunnable) : Runnable {
    override fun run() {
        runnable.container.startPreview()
    }
}
