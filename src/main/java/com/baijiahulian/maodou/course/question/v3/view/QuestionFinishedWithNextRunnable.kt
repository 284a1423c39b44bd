/*
 * Restarts the preview, then after 100 ms runs doVideoTask and calls next() in the same posted
 * block.
 */
package com.baijiahulian.maodou.course.question.v3.view

class QuestionFinishedWithNextRunnable(
    private val containerView: QVideoReadPoemContainerView,
    private val data: Any?
) : Runnable {
    override fun run() {
        // 恢复预览，稍后执行视频任务
        containerView.startPreview()
        containerView.postDelayed({
            containerView.doVideoTask(data)
            // 下一题
            containerView.next()
        }, 100L)
    }

}
