/*
 * Folds a list of audio files into one by mixing from the end backwards. Each step writes its
 * result into the earlier slot, so that result feeds the next step.
 */
package com.baijiahulian.maodou.course.question.v3.view

import com.ixtavan.ei.common.logging.FileLogger
import com.baijiahulian.maodou.camera.utils.FFMpegUtil
import java.io.File

/**
 * 将音频列表中相邻的音频两两混合（倒序进行），混合结果写回前一个位置
 */
suspend fun mixAdjacentAudios(
    audios: MutableList<String?>,
    tempOutputFolder: File
) {
    // For example, with [a, b, c], index 2 mixes c and b into 2_temp.wav stored at slot 1, then
    // index 1 mixes that with a into 1_temp.wav at slot 0. Empty, missing or zero-length entries
    // skip a step and break the chain there. Lists with fewer than two entries do nothing.
    for (index in audios.size - 1 downTo 1) {
        if (audios[index].isNullOrEmpty()) {
            continue
        }
        val audio2Position = index - 1
        if (audios[audio2Position].isNullOrEmpty()) {
            continue
        }
        val tmpAudios: MutableList<String?> = mutableListOf()
        val nextCameraAudiObj = File(audios[index])
        val nextOriginalAudiObj = File(audios[audio2Position])
        if (!nextCameraAudiObj.exists()
            || !nextOriginalAudiObj.exists()
            || nextCameraAudiObj.length() == 0L
            || nextOriginalAudiObj.length() == 0L
        ) {
            // 有文件缺失或为空时不混合，只记录日志
            FileLogger.debug(
                "QVideoReadPoemContainerView",
                "AU1 : ${!nextCameraAudiObj.exists()} || AU2 : ${!nextOriginalAudiObj.exists()} " +
                        "||  AU1 LENGTH : ${nextCameraAudiObj.length() == 0L} || AU2 LENGTH : ${nextOriginalAudiObj.length() == 0L}"
            )
            continue
        }
        tmpAudios.add(audios[index])
        tmpAudios.add(audios[audio2Position])
        val outputFile = File(
            tempOutputFolder.absolutePath + File.separator
                    + "${index}_temp.wav"
        )
        FFMpegUtil.mixAudio(tmpAudios.requireNoNulls(), outputFile.absolutePath ?: "")
        audios[audio2Position] = outputFile.absolutePath ?: ""
    }
}
