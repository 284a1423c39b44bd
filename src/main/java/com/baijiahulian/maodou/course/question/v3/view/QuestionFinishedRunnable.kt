/*
 * Restarts the camera preview, then 100 ms later, through the view's queue, runs doVideoTask with
 * the stored data.
 */
package com.baijiahulian.maodou.course.question.v3.view

class QuestionFinishedRunnable(
    private val containerView: QVideoReadPoemContainerView,
    private val data: Any?
) : Runnable {
    override fun run() {
        // 恢复预览，稍后执行视频任务
        containerView.startPreview()
        containerView.postDelayed({
            containerView.doVideoTask(data)
        }, 100L)
    }

}
