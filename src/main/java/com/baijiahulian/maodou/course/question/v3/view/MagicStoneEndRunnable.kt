/*
 * Runs when the magic stone animation ends: it hides the magic overlay, returns the stone to its
 * resting position and replays the learner's recording through the shared AudioPlayer. The
 * listeners are attached after play(), to whatever AudioPlayer.player holds at that point. When
 * playback completes, the view leaves self-playback mode and evaluates the result.
 */
package com.baijiahulian.maodou.course.question.v3.view

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.ixtavan.ei.common.logging.FileLogger
import com.baijiahulian.maodou.ResourceIds
import com.baijiahulian.maodou.utils.AudioPlayer
import com.baijiahulian.maodou.widget.VoiceRecordView
import me.jessyan.autosize.utils.AutoSizeUtils

class MagicStoneEndRunnable(private val listener: MagicStoneAnimatorListener) : Runnable {
    override fun run() {
        listener.voiceView.findViewById<ConstraintLayout>(ResourceIds.ViewIds.magicRootViewQues).visibility = View.GONE
        // dp2px of 0 gives 0, so this removes any vertical offset the animation left on the stone.
        listener.voiceView.findViewById<LottieAnimationView>(ResourceIds.ViewIds.magicStoneViewQues).translationY = AutoSizeUtils.dp2px(listener.voiceView.context, 0F).toFloat()
        listener.voiceView.isPlaySelf = true
        // A null recordFile passes an empty path instead of skipping playback.
        AudioPlayer.play(listener.voiceView.recordFile?.absolutePath ?: "", 0)
        AudioPlayer.player?.setOnPreparedListener { mp ->
            FileLogger.debug("QVoiceView", "audio during ${mp.duration}  skip : ${listener.voiceView.rule.skipMode()}")
            listener.voiceView.findViewById<VoiceRecordView>(ResourceIds.ViewIds.readVoiceRecordView).updateViewState(if (listener.voiceView.rule.skipMode() == 1) 4 else 3, mp.duration)
        }
        AudioPlayer.player?.setOnCompletionListener { mp ->
            FileLogger.debug("QVoiceView", "play self audio finish")
            listener.voiceView.isPlaySelf = false
            listener.voiceView.handleEvaluateResult(false)
        }
    }
}
