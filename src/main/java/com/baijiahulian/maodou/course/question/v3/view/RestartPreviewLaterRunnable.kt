/*
 * Runnable that only calls startPreview on the container when run.
 */
package com.baijiahulian.maodou.course.question.v3.view

class RestartPreviewLaterRunnable(private val containerView: QVideoReadPoemContainerView) :
    Runnable {
    override fun run() {
        containerView.startPreview()
    }
}
