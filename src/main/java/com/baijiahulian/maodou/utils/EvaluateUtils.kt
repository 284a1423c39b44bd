/*
 * Derives the start and end times of an evaluator result from the frame ranges of its words,
 * multiplying each frame number by 10.
 */
package com.baijiahulian.maodou.utils

import com.ixtavan.ei.common.logging.FileLogger
import com.ixtavan.lib.response.EvaluatorResult

class EvaluateUtils {
    companion object{
        /**
         * 获取评测结果的正确起止时间
         */
        fun getEvaluateStartAndEndTime(result: EvaluatorResult): Pair<Int, Int> {
            val evaluateInfo = result

            var startFrame = -1
            var endFrame = -1
            // Start ends up as the smallest nonzero begin and end as the largest end, both times
            // 10. For example, begins 0, 30, 12 give 0, then 300, then 120. If every begin is 0,
            // start stays 0.
            evaluateInfo.wordInfos.forEach {
                if (startFrame < 0) {
                    startFrame = it.baseInfo.frameRange.begin * 10
                }

                //取最小的非0 frame作为起点
                if ((startFrame <= 0 || startFrame > 10 * it.baseInfo.frameRange.begin) && it.baseInfo.frameRange.begin != 0) {
                    startFrame = it.baseInfo.frameRange.begin * 10
                    FileLogger.d("QVideoReadPoemView", "start is : $startFrame")
                }

                if (endFrame < it.baseInfo.frameRange.end * 10) {
                    endFrame = it.baseInfo.frameRange.end * 10
                    FileLogger.d("QVideoReadPoemView", "end is : $endFrame")
                }
            }

            // -1 can remain only when wordInfos is empty, so the frame range of the result itself
            // is used instead.
            if (startFrame == -1) {
                startFrame = evaluateInfo.baseInfo.frameRange.begin * 10
            }

            if (endFrame == -1) {
                endFrame = evaluateInfo.baseInfo.frameRange.end * 10
            }

            return Pair(startFrame, endFrame)
        }
    }
}
