/*
 * Adds click wrappers with a touch scale effect, a click sound, and a debounce that every wrapped
 * view shares through two file-level variables, plus a Lottie play helper that checks the system
 * animator duration scale. The touch listener scales the view and then forwards to onTouchEvent,
 * which fires the click listener that the wrappers install.
 */
package com.ixtavan.ei.common.animation

import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.ixtavan.ei.common.logging.ClickSoundPool
import com.ixtavan.ei.common.logging.FileLogger
import kotlin.math.abs

fun View.addClickScale(scale: Float = 1.1f, duration: Long = 150) {
    // Replaces any earlier touch listener; returning onTouchEvent keeps normal press and click
    // handling, so click listeners still fire.
    this.setOnTouchListener { _, event ->
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                this.animate().scaleX(scale).scaleY(scale).setDuration(duration).start()
            }
            //抬起或取消时恢复原始大小
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                this.animate().scaleX(1f).scaleY(1f).setDuration(duration).start()
            }
        }
        return@setOnTouchListener this.onTouchEvent(event)
    }
}

fun View.setOnClickListenerWithEffect(listener: View.OnClickListener) {
    // The listener and the sound run only when the debounce accepts the click.
    this.addClickScale()
    this.setOnClickListener {
        if (isNotFastFastDoubleClick(it)) {
            listener.onClick(it)
            ClickSoundPool.getInstance().playClick()
        }
    }
}

fun View.setOnClickListenerWithEffect(listener: (View) -> Unit) {
    this.addClickScale()
    this.setOnClickListener {
        if (isNotFastFastDoubleClick(it)) {
            listener(it)
            ClickSoundPool.getInstance().playClick()
        }
    }
}

fun View.setOnClickListenerWithoutEffect(listener: View.OnClickListener) {
    this.setOnClickListener {
        if (isNotFastFastDoubleClick(it)) {
            listener.onClick(it)
            ClickSoundPool.getInstance().playClick()
        }
    }
}

fun View.setOnClickListenerWithoutEffect(listener: (View) -> Unit) {
    this.setOnClickListener {
        if (isNotFastFastDoubleClick(it)) {
            listener(it)
            ClickSoundPool.getInstance().playClick()
        } else {
            // Only this overload logs rejected clicks.
            FileLogger.debug("ViewExit", "false")
        }
    }
}

/**
 * Time and id of the last accepted click, shared by all views.
 */
private var lastClickTime: Long = 0
private var lastClickViewId: Int = 0

fun isNotFastFastDoubleClick(v: View): Boolean {
    return !isFastDoubleClick(v, 500L)
}

fun isFastDoubleClick(v: View, intervalMillis: Long): Boolean {
    val viewId: Int = v.id
    val time = System.currentTimeMillis()
    val timeInterval = abs(time - lastClickTime)
    FileLogger.debug("ViewExit", "viewId:${viewId} time:${time} timeInterval:${timeInterval} mLastClickTime:${lastClickTime}")
    // Example: view 5 clicked at 1000 and again at 1300 gives 300 < 500 with the same id, so the
    // second click is rejected and the state is kept; a click at 1600 passes. Views without ids
    // share View.NO_ID, so they debounce each other.
    return if (timeInterval < intervalMillis && viewId == lastClickViewId) {
        true
    } else {
        lastClickTime = time
        lastClickViewId = viewId
        false
    }
}

fun LottieAnimationView.playAnimWithoutSystemScaleValue(view: LottieAnimationView?) {
    if (view == null) return
    // Reads the global animator duration scale, defaulting to 1; only the view argument is played,
    // and the receiver just supplies the context.
    val value = Settings.Global.getFloat(
        this.context.contentResolver,
        Settings.Global.ANIMATOR_DURATION_SCALE, 1f
    ).apply {
        FileLogger.debug("ViewExt", "value:${this}")
    }
    if (value == 0f) {
        LottieFieldUtil.setLottieFlagTrue(view)
    }
    view.playAnimation()
}

/** The same, called as a plain function with the receiver first */
@JvmName("playAnimWithoutSystemScaleValueOf")
fun playAnimWithoutSystemScaleValue(receiver: LottieAnimationView, view: LottieAnimationView?) =
    receiver.playAnimWithoutSystemScaleValue(view)
