/*
 * Turns a text view into a countdown button. start() and cancel() only record the wanted state,
 * and updateCounting() acts when that differs from what is running. It builds one CountDownTimer
 * on first use and reuses it after that. Each tick rewrites the text and tells both the lambda
 * listeners and the interface listener. Detaching from the window cancels the countdown and drops
 * every listener.
 */
package com.baijiahulian.maodou.ui.widgets

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import com.baijiahulian.maodou.ResourceIds
import com.baijiahulian.maodou.widget.FontTextView
import com.baijiahulian.tvmaodou.R

class CountdownTextView : FontTextView {
    private var startListener: (() -> Unit)? = null
    private var finishedListener: (() -> Unit)? = null
    private var tickListener:  ((Int) -> Unit)? = null
    private var cancelListener: (() -> Unit)? = null

    private var countdownListener: OnCountdownListener? = null
    var tickText: String = ""
    var finishText: String = ""
    private var buttonText: String = ""

    var millisInFuture = 61 * 1000
    var countDownInterval = 1000

    private var isTicking: Boolean = false
    private var isStarted: Boolean = false

    private var countdownTimer: CountDownTimer? = null

    @JvmOverloads
    constructor(mContext: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(mContext, attrs, defStyleAttr) {
        val array = mContext.obtainStyledAttributes(attrs, ResourceIds.Styleables.CountdownButton, defStyleAttr, 0)
        array?.let {
            // attribute indexes within the CountdownButton styleable
            tickText = it.getString(3) ?: mContext.getString(R.string.countdown_button_tick_text)
            finishText = it.getString(1) ?: mContext.getString(R.string.countdown_button_finished_text)
            // Unset attributes keep the field defaults of 61000 ms total and 1000 ms per tick.
            millisInFuture = it.getInt(2, millisInFuture)
            countDownInterval = it.getInt(0, countDownInterval)
            it.recycle()
        }
        isAllCaps = false
        setBackgroundResource(R.drawable.bg_selector_verification_code)

    }

    /**
     * 开始计时
     */
    fun start() {
        isTicking = true
        updateCounting()
    }

    /**
     * 取消计时
     */
    fun cancel() {
        isTicking = false
        updateCounting()
    }

    // Starts or cancels the timer when the requested state differs from the current one
    private fun updateCounting() {
        // A repeated start() while running, or a cancel() while idle, changes nothing and sends no
        // notification.
        if (isStarted == isTicking) {
            return
        }
        if (isTicking) {
            isEnabled = false
            // Saves the current label so cancelling can restore it.
            buttonText =text.toString()
            if (countdownTimer == null) {
                // Runs 1000 ms shorter than millisInFuture, so the default 61000 gives a 60000 ms
                // countdown. The duration and interval are fixed when the timer is first built, so
                // later changes to millisInFuture or countDownInterval have no effect.
                countdownTimer = object : CountDownTimer((millisInFuture - 1000).toLong(), countDownInterval.toLong()) {
                    override fun onTick(millisUntilFinished: Long) {

                        // Rounds to the nearest second, so 59600 ms remaining shows as 60.
                        val seconds = Math.round(millisUntilFinished.toDouble() / 1000).toInt()
                        // tickText is used as a format string that takes the seconds value.
                        val text = String.format(tickText, seconds)
                        this@CountdownTextView.setText(text)
                        notifyTick(seconds)
                    }

                    override fun onFinish() {
                        // isTicking stays true here, so a later start() restarts the timer, while
                        // a later cancel() returns early and sends no cancel notification.
                        isStarted = false
                        isEnabled = true
                        this@CountdownTextView.setText(finishText)
                        notifyFinished()
                    }
                }
                countdownTimer?.start()
            } else {
                countdownTimer?.start()
            }
            notifyStart()
        } else if (!isTicking) {
            countdownTimer?.cancel()
            this@CountdownTextView.isEnabled = true
            setText(buttonText)
            notifyCancel()
        }
        // Records the state that has now been applied.
        isStarted = isTicking
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancels before the listeners are cleared, so a running countdown still reports its
        // cancel.
        cancel()
        startListener = null
        cancelListener = null
        finishedListener = null
        tickListener = null
        countdownListener = null
    }

    // Notification

    private fun notifyStart() {
        // The lambda listener is called before the interface listener.
        startListener?.invoke()
        countdownListener?.onStart()
    }

    private fun notifyCancel() {
        cancelListener?.invoke()
        countdownListener?.onCancel()
    }

    private fun notifyTick(tick: Int) {
        tickListener?.invoke(tick)
        countdownListener?.onTick(tick)
    }

    private fun notifyFinished() {
        finishedListener?.invoke()
        countdownListener?.onFinished()

    }


    /**
     * Holds only one listener of each kind, and each call replaces the previous one.
     */
    fun setOnFinishedListener(listener: () -> Unit) {
        this.finishedListener = listener
    }

    fun setOnTickListener(listener: (Int) -> Unit) {
        this.tickListener = listener
    }


    fun setOnStartListener(listener: () -> Unit) {
        this.startListener = listener
    }


    fun setonCancelListener(listener: () -> Unit) {
        this.cancelListener = listener
    }

    fun setOnCountdownListener(listener: OnCountdownListener) {
        this.countdownListener = listener
    }

    interface OnCountdownListener {
        fun onStart()
        fun onCancel()
        fun onTick(interval: Int)
        fun onFinished()
    }
}
