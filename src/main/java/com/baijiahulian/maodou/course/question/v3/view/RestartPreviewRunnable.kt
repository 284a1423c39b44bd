/*
 * Calls startPreview on the container view whenever this runnable runs.
 */
package com.baijiahulian.maodou.course.question.v3.view

class RestartPreviewRunnable(private val containerView: QVideoReadPoemContainerView) : Runnable {
    override fun run() {
        containerView.startPreview()
    }
}
