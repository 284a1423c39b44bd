package com.baijiahulian.maodou.course.question.v3.view

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.ei.common.logging.FileLogger
import com.baijiahulian.maodou.ResourceIds.ViewIds
import com.baijiahulian.maodou.utils.AudioPlayer
import com.baijiahulian.maodou.widget.VoiceRecordView

internal class ShowMagicStoneLottieRunnable internal constructor(internal val view: QVoiceSpeakView) : Runnable {
    override fun run() {
        view.findViewById<ConstraintLayout>(ViewIds.magicRootViewQues).apply {
            visibility = View.GONE
        }
        // isPlaySelf stays true while the recording plays, and is cleared just before
        // handleEvaluateResult in both branches.
        view.isPlaySelf = true
        if (AppConfig.isTVNeedRecord) {
            AudioPlayer.play(view.recordFile?.absolutePath ?: "", 0)
            // Listeners go on whatever player AudioPlayer.player holds after play(); if it is null,
            // none are set and isPlaySelf is never cleared.
            AudioPlayer.player?.setOnPreparedListener { mediaPlayer ->
                FileLogger.debug("QVoiceSpeakView", "audio during ${mediaPlayer.duration}  skip : " + view.rule.ruleType())
                // Duration is in milliseconds and only known once prepared.
                view.findViewById<VoiceRecordView>(ViewIds.readVoiceRecordView).updateViewState(if (view.rule.ruleType() == 1) 4 else 3, mediaPlayer.duration)
            }
            AudioPlayer.player?.setOnCompletionListener { mp ->
                FileLogger.debug("QVoiceSpeakView", "play self audio finish")
                view.isPlaySelf = false
                view.handleEvaluateResult(fromAnimation = false)
            }

        } else {
            // 不需要录音
            view.isPlaySelf = false
            view.handleEvaluateResult(fromAnimation = false)
        }
    }


}
