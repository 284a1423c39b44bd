/*
 * Shows a voice-recording widget whose child views switch between idle, pre-show, recording,
 * replay and mute looks. Callers drive it through updateViewState, passing an integer state code
 * and optional params. Most states first call initState to hide and reset every child, then show
 * their own views. Recording starts a chain of Handler messages, one per 100 ms, whose `what`
 * field carries the remaining tick count. Each tick goes through recordTime, which fills the
 * progress ring and notifies listeners, and the chain ends recording once the count reaches zero.
 * State changes are reported back through OnRecordStateListener.backState codes.
 */
package com.baijiahulian.maodou.widget

import android.animation.Animator
import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.ixtavan.ei.common.animation.playAnimWithoutSystemScaleValue
import com.ixtavan.ei.common.logging.FileLogger
import com.baijiahulian.maodou.commonview.R
import java.lang.ref.WeakReference

@SuppressLint("SetTextI18n")
class VoiceRecordView : ConstraintLayout {

    private var onReplayJumpListener: OnReplayJumpListener? = null
    private var onCountDownListener: OnCountDownListener? = null
    private var onRecordStateListener: OnRecordStateListener? = null

    /**
     * Set true only by recordingState and false only by recordOver. The stop-tap handler checks
     * it, so taps after recording has ended do nothing.
     */
    private var isRecord: Boolean = false//正在录制
    /**
     * Counted in 100 ms ticks rather than seconds: recordingState stores during * 10, so 8 seconds
     * becomes 80 ticks. It also serves as the ring's maxProgress.
     */
    private var countDownTime: Int = 30
    private var canManualOver: Boolean = true
    /**
     * The handler holds the view only through a WeakReference, so messages still queued do not
     * keep a detached view alive. It also carries the delayed replay-wave runnable, which means
     * removeCallbacksAndMessages(null) cancels both kinds of pending work.
     */
    private var countDownHandler: CountDownHandler? = null

    /**
     * Every constructor inflates the same layout attached to this view and builds a new
     * CountDownHandler. The no-argument Handler binds to the Looper of the thread running the
     * constructor.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.layout_voice_record_view, this, true)
        countDownHandler = CountDownHandler(WeakReference(this))
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_voice_record_view, this, true)
        countDownHandler = CountDownHandler(WeakReference(this))
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.layout_voice_record_view, this, true)
        countDownHandler = CountDownHandler(WeakReference(this))
    }

    fun setOnReplayJumpListener(listener: OnReplayJumpListener) {
        onReplayJumpListener = listener
    }

    fun setOnCountDownListener(listener: OnCountDownListener) {
        onCountDownListener = listener
    }

    fun setOnRecordStateListener(listener: OnRecordStateListener) {
        onRecordStateListener = listener
    }


    /**
     * Holds the last code passed to updateViewState and is assigned before dispatch, so a code
     * with no matching branch is still stored.
     */
    var currentState: Int = -1
    /**
     * Sticky across recordings: only a three-param state-2 call changes it. A false therefore
     * keeps the waves hidden until a later call passes true.
     */
    private var isShowVoice: Boolean = true //是否显示波纹

    /**
     * Params are read by position and cast with `as`, so a value of the wrong type throws
     * ClassCastException. For example, updateViewState(2, 5, false) records for 50 ticks with
     * manual stop allowed off. Codes outside 0 to 6 only update currentState.
     */
    fun updateViewState(state: Int, vararg params: Any) {
        currentState = state
        FileLogger.debug("VoiceRecordView", "state : $state  params : $params")
        when (state) {
            0 -> {//初始化状态
                initState()
            }
            1 -> {//预显示状态
                preShowView()
            }
            2 -> {//正在录制状态
                // With fewer than two params, recordingState falls back to its defaults of 8
                // seconds and manual stop allowed. A fourth or later param makes the size check
                // below fail, so isShowVoice keeps its old value.
                if (params.size >= 2) {
                    val during: Int = params[0] as Int
                    val canManualOver: Boolean = params[1] as Boolean
                    if (params.size == 3) {
                        isShowVoice = params[2] as Boolean
                        FileLogger.debug("VoiceRecordView", "isShowVoice:${isShowVoice}")
                    }
                    recordingState(during, canManualOver)
                } else {
                    recordingState()
                }
            }
            3 -> {//回放状态，不跳转
                playNoJumpState()
            }
            4 -> {//回放状态，跳转
                // The first param is a duration that playWithJumpState divides by 1000 for
                // display.
                if (params.isNotEmpty()) {
                    val i: Int = params[0] as Int
                    playWithJumpState(i)
                } else {
                    playWithJumpState()
                }
            }
            5 -> {// 收音全静音状态
                allMuteState()
            }
            6 -> {
                twoThreeMuteState()
            }
        }
    }

    /**
     * Hides every child, resets both waves and zeroes the ring. It also drops all handler work,
     * which stops a running countdown and any replay-wave runnable that has not fired yet. It
     * leaves isRecord and isShowVoice unchanged.
     */
    private fun initState() {
        FileLogger.debug("VoiceRecordView", "initState")
        findViewById<LottieAnimationView>(R.id.stateLottieView).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.stateLottieBgView).visibility = View.INVISIBLE
        findViewById<CircleProgressBar>(R.id.countDownProgressView).visibility = View.INVISIBLE
        findViewById<WaveView>(R.id.leftWaveView).visibility = View.INVISIBLE
        findViewById<WaveView>(R.id.rightWaveView).visibility = View.INVISIBLE
        findViewById<WaveView>(R.id.leftWaveView).reset()
        findViewById<WaveView>(R.id.rightWaveView).reset()

        findViewById<ImageView>(R.id.replayVoiceBgView).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.replayArrowView).visibility = View.INVISIBLE
        findViewById<FontTextView>(R.id.voiceTime).visibility = View.INVISIBLE
        findViewById<LottieAnimationView>(R.id.voicePlay).visibility = View.INVISIBLE
        findViewById<LottieAnimationView>(R.id.muteStateLottieView).visibility = View.INVISIBLE
        findViewById<LottieAnimationView>(R.id.replayLottieViewMaodou).visibility = View.INVISIBLE
        findViewById<LottieAnimationView>(R.id.replayLottieViewWave).visibility = View.INVISIBLE

        countDownHandler?.removeCallbacksAndMessages(null)
        findViewById<CircleProgressBar>(R.id.countDownProgressView).setProgressNow(0)
    }

    /**
     * Shows only the gray background circle, with every other view hidden by initState.
     */
    private fun preShowView() {//预显示状态
        FileLogger.debug("VoiceRecordView", "preShowView")
        initState()
        findViewById<LottieAnimationView>(R.id.stateLottieView).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.stateLottieBgView).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.stateLottieBgView).setBackgroundResource(R.drawable.voice_record_gray)
    }

    /**
     * Unlike most states it does not call initState, so the countdown and the current views stay
     * as they are. It reports 6 to the listener before starting the looping animation.
     */
    private fun twoThreeMuteState() {
        FileLogger.debug("VoiceRecordView", "twoThreeMuteState")
        findViewById<ImageView>(R.id.stateLottieBgView).visibility = View.VISIBLE
        findViewById<WaveView>(R.id.leftWaveView).visibility = View.VISIBLE
        findViewById<WaveView>(R.id.rightWaveView).visibility = View.VISIBLE
        findViewById<LottieAnimationView>(R.id.stateLottieView).visibility = View.VISIBLE
        findViewById<LottieAnimationView>(R.id.stateLottieView).repeatCount = -1
        findViewById<LottieAnimationView>(R.id.stateLottieView).setAnimation("voice_record/voice_two_three.json")
        onRecordStateListener?.backState(6)
        findViewById<LottieAnimationView>(R.id.stateLottieView).playAnimWithoutSystemScaleValue(findViewById<LottieAnimationView>(R.id.stateLottieView))
    }

    /**
     * during is in seconds and becomes ticks here, so the default of 8 gives 80 ticks and a ring
     * that fills over 8 seconds.
     */
    private fun recordingState(during: Int = 8, canManualOver: Boolean = true) {//正在录制状态
        this.countDownTime = during * 10
        this.canManualOver = canManualOver
        FileLogger.debug("VoiceRecordView", "recordingState")
        findViewById<ImageView>(R.id.stateLottieBgView).setBackgroundResource(R.drawable.white_oval_bg)
        // The click listener is replaced on each call. The lambda reads the canManualOver
        // parameter captured by this call, not the field. A tap that ends recording reports 2
        // before the views are hidden.
        findViewById<LottieAnimationView>(R.id.stateLottieView).setOnClickListener {
            if (canManualOver && isRecord) {
                FileLogger.debug("VoiceRecordView", "能手动结束")
                onRecordStateListener?.backState(2)
                recordOver()
            } else {
                FileLogger.debug("VoiceRecordView", "不能手动结束")
            }
        }
        // Passing 0 removes any background resource set on the animation view, leaving only the
        // white oval behind it.
        findViewById<LottieAnimationView>(R.id.stateLottieView).setBackgroundResource(0)
        findViewById<ImageView>(R.id.stateLottieBgView).visibility = View.VISIBLE
        isRecord = true
        // Drops animator listeners left on this view so that none fire for the recording
        // animation.
        findViewById<LottieAnimationView>(R.id.stateLottieView).removeAllAnimatorListeners()
        if (findViewById<LottieAnimationView>(R.id.stateLottieView).visibility == View.INVISIBLE)
            findViewById<LottieAnimationView>(R.id.stateLottieView).visibility = View.VISIBLE

        if (findViewById<WaveView>(R.id.leftWaveView).visibility == View.INVISIBLE)
            findViewById<WaveView>(R.id.leftWaveView).visibility = View.VISIBLE

        if (findViewById<WaveView>(R.id.rightWaveView).visibility == View.INVISIBLE)
            findViewById<WaveView>(R.id.rightWaveView).visibility = View.VISIBLE

        // The waves are made visible first and hidden here afterwards, so with isShowVoice false
        // they end up hidden whatever their earlier state.
        if (!isShowVoice) {
            findViewById<WaveView>(R.id.leftWaveView).visibility = View.INVISIBLE
            findViewById<WaveView>(R.id.rightWaveView).visibility = View.INVISIBLE
        }

        findViewById<LottieAnimationView>(R.id.stateLottieView).setAnimation("voice_record/voice_recording.json")
        // A repeat count of -1 makes the recording animation loop until recordOver cancels it.
        findViewById<LottieAnimationView>(R.id.stateLottieView).repeatCount = -1
        findViewById<LottieAnimationView>(R.id.stateLottieView).playAnimWithoutSystemScaleValue(findViewById<LottieAnimationView>(R.id.stateLottieView))

        findViewById<CircleProgressBar>(R.id.countDownProgressView).visibility = View.VISIBLE
        findViewById<CircleProgressBar>(R.id.countDownProgressView).maxProgress = countDownTime
        // Earlier messages are cleared first, so calling this state again restarts the countdown.
        countDownHandler?.removeCallbacksAndMessages(null)
        // The first message's `what` is the full tick count. For 80 ticks, handleMessage then
        // calls recordTime with 80, 79 and so on down to 0.
        countDownHandler?.sendEmptyMessage(countDownTime)
    }

    /**
     * Resets the view, then shows the replay card with its duration text, a looping play animation
     * and an arrow that forwards taps to OnReplayJumpListener.
     */
    private fun playWithJumpState(time: Int = 8) {//回放状态，跳转
        FileLogger.debug("VoiceRecordView", "jumpState")
        initState()
        findViewById<ImageView>(R.id.replayVoiceBgView).visibility = View.VISIBLE
        findViewById<FontTextView>(R.id.voiceTime).visibility = View.VISIBLE
        findViewById<LottieAnimationView>(R.id.voicePlay).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.replayArrowView).visibility = View.VISIBLE
        // Integer division drops the remainder, so 12500 is shown as 12''.
        findViewById<FontTextView>(R.id.voiceTime).text = "${time / 1000}''"
        findViewById<LottieAnimationView>(R.id.voicePlay).repeatCount = -1
        findViewById<LottieAnimationView>(R.id.voicePlay).setAnimation("voice_record/voice_time_play.json")
        findViewById<LottieAnimationView>(R.id.voicePlay).playAnimWithoutSystemScaleValue(findViewById<LottieAnimationView>(R.id.voicePlay))
        findViewById<ImageView>(R.id.replayArrowView).apply {
            setOnClickListener {
                onReplayJumpListener?.jumpVoiceReplay()
            }
        }
    }

    /**
     * Plays the one-shot replay animation and reports 7. After 300 ms it starts the looping wave
     * animation on top. Because the runnable goes through countDownHandler, any state that calls
     * initState before then cancels it.
     */
    private fun playNoJumpState() {//回放状态，不跳转
        FileLogger.debug("VoiceRecordView", "jumpNotState")
        initState()
        findViewById<LottieAnimationView>(R.id.stateLottieView).visibility = View.INVISIBLE
        findViewById<WaveView>(R.id.leftWaveView).visibility = View.INVISIBLE
        findViewById<WaveView>(R.id.rightWaveView).visibility = View.INVISIBLE

        findViewById<LottieAnimationView>(R.id.replayLottieViewMaodou).visibility = View.VISIBLE
        findViewById<LottieAnimationView>(R.id.replayLottieViewMaodou).repeatCount = 0
        findViewById<LottieAnimationView>(R.id.replayLottieViewMaodou).setAnimation("voice_record/voice_replay_maodou.json")
        findViewById<LottieAnimationView>(R.id.replayLottieViewMaodou).playAnimWithoutSystemScaleValue(findViewById<LottieAnimationView>(R.id.replayLottieViewMaodou))
        onRecordStateListener?.backState(7)

        countDownHandler?.postDelayed(object : Runnable {
            override fun run() {
                findViewById<LottieAnimationView>(R.id.replayLottieViewWave).visibility = View.VISIBLE
                findViewById<LottieAnimationView>(R.id.replayLottieViewWave).repeatCount = -1
                findViewById<LottieAnimationView>(R.id.replayLottieViewWave).setAnimation("voice_record/voice_replay_wave.json")
                findViewById<LottieAnimationView>(R.id.replayLottieViewWave).playAnimWithoutSystemScaleValue(findViewById<LottieAnimationView>(R.id.replayLottieViewWave))
            }
        }, 300)
    }

    /**
     * Ends recording without notifying anyone: the tap handler and recordTime send backState(2)
     * themselves before calling this. Clearing the handler here stops later ticks.
     */
    private fun recordOver() {
        FileLogger.debug("VoiceRecordView", "recordOver")
        isRecord = false
        countDownHandler?.removeCallbacksAndMessages(null)
        findViewById<LottieAnimationView>(R.id.stateLottieView).cancelAnimation()
        findViewById<CircleProgressBar>(R.id.countDownProgressView).visibility = View.INVISIBLE
        findViewById<LottieAnimationView>(R.id.stateLottieView).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.stateLottieBgView).visibility = View.INVISIBLE
        findViewById<WaveView>(R.id.leftWaveView).visibility = View.INVISIBLE
        findViewById<WaveView>(R.id.rightWaveView).visibility = View.INVISIBLE
    }

    /**
     * Sends the same volume to both waves. It does not check visibility or isRecord, so it also
     * updates hidden waves.
     */
    fun inputVoiceVolume(volume: Int) {
        FileLogger.debug("VoiceRecordView", "inputVoiceVolume")
        findViewById<WaveView>(R.id.rightWaveView).updateVolume(volume)
        findViewById<WaveView>(R.id.leftWaveView).updateVolume(volume)
    }

    /**
     * Stops the recording animation and the countdown, resets the view through initState, then
     * runs the one-shot mute reminder.
     */
    private fun allMuteState() {// 收音全静音状态
        FileLogger.debug("VoiceRecordView", "allMuteState")
        if (findViewById<LottieAnimationView>(R.id.stateLottieView).isAnimating)
            findViewById<LottieAnimationView>(R.id.stateLottieView).cancelAnimation()
        countDownHandler?.removeCallbacksAndMessages(null)
        initState()
        findViewById<LottieAnimationView>(R.id.stateLottieView).visibility = View.INVISIBLE
        findViewById<WaveView>(R.id.leftWaveView).visibility = View.INVISIBLE
        findViewById<WaveView>(R.id.rightWaveView).visibility = View.INVISIBLE
        findViewById<WaveView>(R.id.rightWaveView).reset()
        findViewById<WaveView>(R.id.leftWaveView).reset()

        muteRemind()
    }

    /**
     * Old animator listeners are removed before the new one is added, so only one listener reports
     * the end. backState(5) is sent from onAnimationEnd, while onAnimationCancel only logs.
     */
    private fun muteRemind() {//静音提醒动画
        FileLogger.debug("VoiceRecordView", "muteRemind")
        if (findViewById<LottieAnimationView>(R.id.muteStateLottieView).isAnimating)
            findViewById<LottieAnimationView>(R.id.muteStateLottieView).cancelAnimation()
        findViewById<LottieAnimationView>(R.id.muteStateLottieView).visibility = View.VISIBLE
        findViewById<LottieAnimationView>(R.id.muteStateLottieView).repeatCount = 0
        findViewById<LottieAnimationView>(R.id.muteStateLottieView).setAnimation("voice_record/voice_mute_maodou_remind.json")
        findViewById<LottieAnimationView>(R.id.muteStateLottieView).playAnimWithoutSystemScaleValue(findViewById<LottieAnimationView>(R.id.muteStateLottieView))
        findViewById<LottieAnimationView>(R.id.muteStateLottieView).removeAllAnimatorListeners()
        findViewById<LottieAnimationView>(R.id.muteStateLottieView).addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(p0: Animator?) {
                FileLogger.debug("VoiceRecordView", "muteStateLottieView onAnimationRepeat")
            }

            override fun onAnimationEnd(p0: Animator?) {
                FileLogger.debug("VoiceRecordView", "muteStateLottieView onAnimationEnd")
                onRecordStateListener?.backState(5)
            }

            override fun onAnimationCancel(p0: Animator?) {
                FileLogger.debug("VoiceRecordView", "muteStateLottieView onAnimationCancel")
            }

            override fun onAnimationStart(p0: Animator?) {
                FileLogger.debug("VoiceRecordView", "muteStateLottieView onAnimationStart")
            }
        })
    }

    /**
     * time is the remaining tick count, and the ring shows elapsed ticks as countDownTime - time +
     * 1. With 80 ticks, time 80 gives progress 1 and time 1 gives 80. At zero the ring is set
     * full, 2 is reported, recording ends and countDownOver fires. countDownTime(time) is sent on
     * every tick, including after countDownOver at zero.
     */
    private fun recordTime(time: Int) {
        if (time > 0) {
            FileLogger.debug("VoiceRecordView", "倒计时时间：$time")
            findViewById<CircleProgressBar>(R.id.countDownProgressView)
                    .setProgressNow(countDownTime - time + 1)
        } else {//录制时间到
            findViewById<CircleProgressBar>(R.id.countDownProgressView).setProgressNow(countDownTime)
            onRecordStateListener?.backState(2)
            FileLogger.debug("VoiceRecordView", "倒计时结束")
            recordOver()
            onCountDownListener?.countDownOver()
        }
        onCountDownListener?.countDownTime(time)
    }

    companion object {
        // 每 100ms 递减一次剩余时间，直到小于 0
        class CountDownHandler(private val weakReference: WeakReference<VoiceRecordView>) : Handler() {
            /**
             * A null message is treated as a zero count, which runs the final tick. After the
             * final zero tick, recordOver has cleared the queue, but a -1 message is still posted
             * after that clear; it arrives 100 ms later and is dropped by the negative check. If
             * the view has been collected, nothing new is posted and the chain stops.
             */
            override fun handleMessage(msg: Message?) {
                super.handleMessage(msg)
                val voiceRecordView = weakReference.get()
                voiceRecordView?.let {
                    var time = msg?.what ?: 0
                    if (time >= 0) {
                        it.recordTime(time)
                        val message = Message.obtain()
                        message.what = --time
                        sendMessageDelayed(message, 100)
                    } else {
                        return
                    }
                }
            }
        }
    }


    /**
     * countDownTime receives the remaining ticks every 100 ms, down to 0. countDownOver fires
     * once, when the count reaches zero.
     */
    interface OnCountDownListener {
        fun countDownTime(time: Int)
        fun countDownOver()
    }

    interface OnReplayJumpListener {
        fun jumpVoiceReplay()
    }

    /**
     * In the code shown, the status codes are 2 for recording ended by a tap or by time, 5 for the
     * mute reminder finishing, 6 for twoThreeMuteState and 7 for replay without jump.
     */
    interface OnRecordStateListener {
        fun backState(status: Int)
    }


}
