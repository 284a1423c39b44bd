/*
 * Finishes the magic stone sequence one second after the stone animation ends. It hides the stone
 * overlay, moves the stone Lottie view back to zero offset, and then either plays the learner's
 * own recording or goes straight to handleEvaluateResult. MagicStoneAnimatorListener posts it on
 * the host's questionHandler and passes itself in, so every view is reached through listener.view.
 */
package com.baijiahulian.maodou.course.question.v3.view

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.ei.common.logging.FileLogger
import com.baijiahulian.maodou.ResourceIds.ViewIds
import com.baijiahulian.maodou.utils.AudioPlayer
import com.baijiahulian.maodou.widget.VoiceRecordView
import me.jessyan.autosize.utils.AutoSizeUtils

internal class MagicStoneAnimationEndRunnable(internal val listener: MagicStoneAnimatorListener) : Runnable {
    override fun run() {
        listener.view.findViewById<ConstraintLayout>(ViewIds.magicRootViewQues).apply {
            visibility = View.GONE
        }
        // Undoes the 50dp downward offset that onAnimationEnd applied before posting this
        // runnable; dp2px of 0 gives 0 pixels.
        listener.view.findViewById<LottieAnimationView>(ViewIds.magicStoneViewQues).translationY = AutoSizeUtils.dp2px(listener.view.context, 0F).toFloat()
        // isPlaySelf stays true during playback. It is set false before handleEvaluateResult, so
        // that call never runs while isPlaySelf is still true.
        listener.view.isPlaySelf = true
        // With recording on, evaluation waits for the playback completion callback; without it,
        // evaluation runs at once on this thread.
        if (AppConfig.isTVNeedRecord) {
            AudioPlayer.play(listener.view.recordFile?.absolutePath ?: "", 0)
            // updateViewState receives the clip length in milliseconds, which is only available after
            // preparation.
            AudioPlayer.player?.setOnPreparedListener { mediaPlayer ->
                FileLogger.debug("QVoiceSpeakView", "audio during ${mediaPlayer.duration}  skip : " + listener.view.rule.ruleType())
                // Rule type 1 maps to state 4 and any other type to state 3.
                listener.view.findViewById<VoiceRecordView>(ViewIds.readVoiceRecordView).updateViewState(if (listener.view.rule.ruleType() == 1) 4 else 3, mediaPlayer.duration)
            }
            AudioPlayer.player?.setOnCompletionListener { mp ->
                FileLogger.debug("QVoiceSpeakView", "play self audio finish")
                listener.view.isPlaySelf = false
                listener.view.handleEvaluateResult(fromAnimation = false)
            }
        } else {
            // 不需要录音
            FileLogger.debug("QVoiceSpeakView", "play self audio finish")
            listener.view.isPlaySelf = false
            listener.view.handleEvaluateResult(fromAnimation = false)
        }


    }


}
