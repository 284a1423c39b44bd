package com.baijiahulian.maodou.course.question.v3.view

/** The camera's preview again, once readyToPreview has made it ready */
internal class ReStartQuestionPreviewRunnable(private val runnable: ReStartQuestionRunnable) : Runnable {
    override fun run() {
        runnable.container.startPreview()
    }
}
