/*
 * Keeps page layouts in step with the main Aliyun player's playback position. Each timer tick
 * posts its work to the container's questionHandler, so views are read and changed on the
 * handler's thread rather than the timer thread. The tick reads the position, falling back to 0
 * when the view is missing. It then compares that position with the startTime of the layout at the
 * shared index and of the next layout. The index is an IntRef held outside this task, so progress
 * carries over from tick to tick. An empty or null layoutList sends message 10011 instead.
 */
package com.baijiahulian.maodou.course.question.v3.view

import com.aliyun.player.alivcplayerexpand.widget.AliyunVodPlayerView
import com.ixtavan.ei.common.logging.FileLogger
import com.baijiahulian.maodou.ResourceIds
import java.util.TimerTask
import kotlin.jvm.internal.Ref.IntRef

class QVideoReadPoemContainerViewStartTimer(private val container: QVideoReadPoemContainerView, private val index: IntRef) : TimerTask() {
    override fun run() {
        // When questionHandler is null, the tick does nothing.
        container.questionHandler?.post {
            val currentPosition = container.findViewById<AliyunVodPlayerView>(ResourceIds.ViewIds.rightMainPlayer)?.currentPosition
            container.currentPosition = currentPosition ?: 0L

            if (container.layoutList.isNullOrEmpty() == true) {
                FileLogger.debug("QVideoReadPoemContainerView", "layoutList 为空 跳到下一题")
                container.questionHandler?.sendEmptyMessage(10011)
                return@post
            }

            container.logCount++
            if (container.logCount % 20 == 0) {

            }

            // Once index reaches the list size, later ticks only refresh currentPosition.
            if (index.element < container.layoutList!!.size) {

                FileLogger.debug("QVideoReadPoemContainerView", "currentPosition:${container.currentPosition}" +
                        "  currentLayout.value:${container.currentLayout}" +
                        "  layoutList!![index].type:${container.layoutList!![index.element].type}" +
                        "  index ${index.element}")
                //最后一页 不跳转
                if (index.element == container.layoutList!!.size - 1) {
                    // The last layout has no next startTime to compare, so once playback passes its
                    // startTime it is applied on every tick and index stops moving.
                    FileLogger.debug("QVideoReadPoemContainerView", "最后一个排版了")
                    if (container.currentPosition > container.layoutList!![index.element].startTime) {
                        container.realChangePageLayout(index.element)
                    }
                    return@post
                }

                //一页排版 跳转层叠
                if ((container.currentPosition > container.layoutList!![index.element].startTime) && container.currentPosition < container.layoutList!![index.element + 1].startTime) {
                    // The index advances only when realChangePageLayout returns true, so a failed
                    // change is retried on the next tick. With startTimes 0, 5000, 9000, index 0
                    // and position 3000, layout 0 is applied and index becomes 1.
                    if (container.realChangePageLayout(index.element)) {
                        index.element += 1
                    }
                    return@post
                }

                //进入下一个排版 不跳转
                if (container.currentPosition > container.layoutList!![index.element + 1].startTime) {
                    FileLogger.debug("QVideoReadPoemContainerView", "进入下一个排版")
                    index.element += 1
                    return@post
                }
            }
        }
    }
}
