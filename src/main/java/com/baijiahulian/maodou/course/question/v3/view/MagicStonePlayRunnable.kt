/*
 * Follows the same replay path as MagicStoneEndRunnable, but works directly on a QVoiceView and
 * leaves the stone's translation untouched: it hides the overlay, marks self-playback and plays
 * the recording.
 */
package com.baijiahulian.maodou.course.question.v3.view

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.ixtavan.ei.common.logging.FileLogger
import com.baijiahulian.maodou.ResourceIds
import com.baijiahulian.maodou.utils.AudioPlayer
import com.baijiahulian.maodou.widget.VoiceRecordView

class MagicStonePlayRunnable(private val voiceView: QVoiceView) : Runnable {
    override fun run() {
        voiceView.findViewById<ConstraintLayout>(ResourceIds.ViewIds.magicRootViewQues).visibility = View.GONE
        voiceView.isPlaySelf = true
        AudioPlayer.play(voiceView.recordFile?.absolutePath ?: "", 0)
        AudioPlayer.player?.setOnPreparedListener { mp ->
            FileLogger.debug("QVoiceView", "audio during ${mp.duration}  skip : ${voiceView.rule.skipMode()}")
            // skipMode 1 selects view state 4 and any other value selects state 3; the prepared
            // duration goes along with it.
            voiceView.findViewById<VoiceRecordView>(ResourceIds.ViewIds.readVoiceRecordView).updateViewState(if (voiceView.rule.skipMode() == 1) 4 else 3, mp.duration)
        }
        AudioPlayer.player?.setOnCompletionListener { mp ->
            FileLogger.debug("QVoiceView", "play self audio finish")
            // isPlaySelf is cleared before handleEvaluateResult(false), so evaluation sees
            // playback as finished.
            voiceView.isPlaySelf = false
            voiceView.handleEvaluateResult(false)
        }
    }
}
