/*
 * Plays a two-stage cue on the stage view's hint Lottie before the stage video goes on: a one-shot
 * jump animation, then a looping speaking animation while the rule model's audio plays. Control
 * passes from run to the jump animation's end listener, then to AudioPlayer playback, then to the
 * MediaPlayer completion listener, which hides the Lottie and calls startPlay on the view's video
 * listener. Paths starting with "http" are played by path after the stage video is stopped. Other
 * paths are resolved through ResourcePathCache. The hint Lottie and AudioPlayer's player are
 * shared state, so old listeners are cleared before new ones are added.
 */
package com.baijiahulian.maodou.course.question.v3.view

import android.animation.Animator
import android.media.MediaPlayer
import android.text.TextUtils
import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.ixtavan.ei.common.animation.playAnimWithoutSystemScaleValue
import com.ixtavan.ei.common.logging.FileLogger
import com.baijiahulian.maodou.ResourceIds.ViewIds
import com.baijiahulian.maodou.course.question2.ResourcePathCache
import com.baijiahulian.maodou.utils.AudioPlayer

/**
 * Holds only the stage view, so each run reads the current audio path and looks the hint Lottie up
 * again by id.
 */
internal class ShowMaoDouSpeakRunnable(private val stageView: QReadOnSmallStageView) : Runnable {

    override fun run() {
        // An empty or null path only logs, leaving the Lottie and the video as they were.
        if (TextUtils.isEmpty(stageView.ruleModel.getAudioPath())) {
            FileLogger.debug("QReadOnSmallStageView", "准备音频为空,不处理")
        } else {
            // Local resource: play the cached file after the jump animation; remote audio is played by URL
            if (!stageView.ruleModel.getAudioPath().startsWith("http") && !stageView.ruleModel.getAudioPath().startsWith("https")) {
                // A null result means no cached file; that case only logs further down, so no
                // animation or audio starts.
                val file = ResourcePathCache.getResourceFile(stageView.ruleModel.getAudioPath())
                FileLogger.debug("QReadOnSmallStageView", "file:${file?.absolutePath}")
                if (file != null) {
                    stageView.findViewById<LottieAnimationView>(ViewIds.maoDouHintLottie).visibility = View.VISIBLE
                    stageView.findViewById<LottieAnimationView>(ViewIds.maoDouHintLottie).setAnimation("small_stage/maodou_jump_top/data.json")
                    stageView.findViewById<LottieAnimationView>(ViewIds.maoDouHintLottie).imageAssetsFolder = "small_stage/maodou_jump_top/images"
                    // With 0 repeats the jump plays once, so onAnimationEnd fires a single time
                    // and starts the audio.
                    stageView.findViewById<LottieAnimationView>(ViewIds.maoDouHintLottie).repeatCount = 0
                    // Clears listeners left from an earlier run or from the speaking loop, so only
                    // this end handler reacts.
                    stageView.findViewById<LottieAnimationView>(ViewIds.maoDouHintLottie).removeAllAnimatorListeners()
                    stageView.findViewById<LottieAnimationView>(ViewIds.maoDouHintLottie).addAnimatorListener(object : Animator.AnimatorListener {
                        override fun onAnimationRepeat(p0: Animator?) {
                        }

                        override fun onAnimationEnd(p0: Animator?) {
                            FileLogger.debug("QReadOnSmallStageView", "出现lottie播完")
                            // file was checked non-null before this listener was created, so the
                            // captured value is used without another check.
                            AudioPlayer.play(file.absolutePath, 0)
                            // Set after play so it lands on the player AudioPlayer holds for this
                            // clip; if player is null, no listener is set, and the loop keeps
                            // running without the video restarting.
                            AudioPlayer.player?.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
                                override fun onCompletion(p0: MediaPlayer?) {
                                    // Listeners go first so stopping the loop reaches no handler
                                    // still on the view.
                                    stageView.findViewById<LottieAnimationView>(ViewIds.maoDouHintLottie).removeAllAnimatorListeners()
                                    stageView.findViewById<LottieAnimationView>(ViewIds.maoDouHintLottie).cancelAnimation()
                                    stageView.findViewById<LottieAnimationView>(ViewIds.maoDouHintLottie).visibility = View.GONE
                                    stageView.videoListener?.startPlay()
                                }
                            })
                            // Stops the finished jump clip before the view is loaded with the
                            // speaking animation.
                            stageView.findViewById<LottieAnimationView>(ViewIds.maoDouHintLottie).cancelAnimation()
                            stageView.findViewById<LottieAnimationView>(ViewIds.maoDouHintLottie).setAnimation("small_stage/maodou_loop_speak/data.json")
                            stageView.findViewById<LottieAnimationView>(ViewIds.maoDouHintLottie).imageAssetsFolder = "small_stage/maodou_loop_speak/images"
                            // -1 makes the speaking animation loop with no end; only the audio
                            // completion handler stops and hides it.
                            stageView.findViewById<LottieAnimationView>(ViewIds.maoDouHintLottie).repeatCount = -1
                            // Drops the jump listener so the loop's repeats or its later cancel do
                            // not start the audio again.
                            stageView.findViewById<LottieAnimationView>(ViewIds.maoDouHintLottie).removeAllAnimatorListeners()
                            stageView.findViewById<LottieAnimationView>(ViewIds.maoDouHintLottie).playAnimWithoutSystemScaleValue(stageView.findViewById<LottieAnimationView>(ViewIds.maoDouHintLottie))
                        }

                        override fun onAnimationCancel(p0: Animator?) {
                        }

                        override fun onAnimationStart(p0: Animator?) {

                        }
                    })
                    // Starts the jump; audio and the speaking loop follow only from the end
                    // listener above.
                    stageView.findViewById<LottieAnimationView>(ViewIds.maoDouHintLottie).playAnimWithoutSystemScaleValue(stageView.findViewById<LottieAnimationView>(ViewIds.maoDouHintLottie))
                } else {
                    FileLogger.debug("QReadOnSmallStageView", "本地音频为空,不处理")
                }
            } else {
                // Remote audio pauses the stage video first; the completion handler restarts it
                // with startPlay.
                stageView.videoListener?.stopPlay()
                stageView.findViewById<LottieAnimationView>(ViewIds.maoDouHintLottie).visibility = View.VISIBLE
                stageView.findViewById<LottieAnimationView>(ViewIds.maoDouHintLottie).setAnimation("small_stage/maodou_jump_top/data.json")
                stageView.findViewById<LottieAnimationView>(ViewIds.maoDouHintLottie).imageAssetsFolder = "small_stage/maodou_jump_top/images"
                stageView.findViewById<LottieAnimationView>(ViewIds.maoDouHintLottie).repeatCount = 0
                stageView.findViewById<LottieAnimationView>(ViewIds.maoDouHintLottie).removeAllAnimatorListeners()
                stageView.findViewById<LottieAnimationView>(ViewIds.maoDouHintLottie).addAnimatorListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(p0: Animator?) {
                    }

                    override fun onAnimationEnd(p0: Animator?) {
                        FileLogger.debug("QReadOnSmallStageView", "出现lottie播完")
                        // The remote path goes to AudioPlayer as is, with 2 as the second argument
                        // where the local branch passes 0.
                        AudioPlayer.play(stageView.ruleModel.getAudioPath(), 2)
                        AudioPlayer.player?.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
                            override fun onCompletion(p0: MediaPlayer?) {
                                // The loop's listeners were already removed in the end handler, so
                                // cancelling here reaches none of them.
                                stageView.findViewById<LottieAnimationView>(ViewIds.maoDouHintLottie).cancelAnimation()
                                stageView.findViewById<LottieAnimationView>(ViewIds.maoDouHintLottie).visibility = View.GONE
                                stageView.videoListener?.startPlay()
                            }
                        })
                        stageView.findViewById<LottieAnimationView>(ViewIds.maoDouHintLottie).cancelAnimation()
                        stageView.findViewById<LottieAnimationView>(ViewIds.maoDouHintLottie).setAnimation("small_stage/maodou_loop_speak/data.json")
                        stageView.findViewById<LottieAnimationView>(ViewIds.maoDouHintLottie).imageAssetsFolder = "small_stage/maodou_loop_speak/images"
                        stageView.findViewById<LottieAnimationView>(ViewIds.maoDouHintLottie).repeatCount = -1
                        stageView.findViewById<LottieAnimationView>(ViewIds.maoDouHintLottie).removeAllAnimatorListeners()
                        stageView.findViewById<LottieAnimationView>(ViewIds.maoDouHintLottie).playAnimWithoutSystemScaleValue(stageView.findViewById<LottieAnimationView>(ViewIds.maoDouHintLottie))
                    }

                    override fun onAnimationCancel(p0: Animator?) {
                    }

                    override fun onAnimationStart(p0: Animator?) {

                    }
                })
                stageView.findViewById<LottieAnimationView>(ViewIds.maoDouHintLottie).playAnimWithoutSystemScaleValue(stageView.findViewById<LottieAnimationView>(ViewIds.maoDouHintLottie))
            }
        }
    }
}
