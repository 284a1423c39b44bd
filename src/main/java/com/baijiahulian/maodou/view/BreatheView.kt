/*
 * Draws a pulsing dot centred in the view, but only after start() has been called. A ValueAnimator
 * runs from 0 to 1 over duration milliseconds and stores its value in fraction. onDraw draws a
 * coreColor circle whose radius jumps once fraction passes 0.5, then draws a diffusionColor circle
 * of coreRadius on top of it. onDraw ends by calling the overridden invalidate, so redraws keep
 * looping while the window has focus and start again when focus comes back.
 */
package com.baijiahulian.maodou.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import com.baijiahulian.maodou.ResourceIds

/**
 * play breath animation
 */
class BreatheView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : View(context, attrs, defStyleAttr), ValueAnimator.AnimatorUpdateListener {

    private var paint: Paint? = null
    private var fraction: Float = 0.toFloat()
    private var animator: ValueAnimator? = null
    private var centerX: Float = 0.toFloat()
    private var centerY: Float = 0.toFloat()
    private var isDiffuse: Boolean = false
    private var diffusionColor: Int = 0
    private var coreColor: Int = 0
    private var coreRadius: Float = 0.toFloat()
    private var diffusionMaxWidth: Float = 0.toFloat()
    private val maxAlpha = 0xff
    private var interval = 2000L
    private var duration = 1000

    /**
     * Once posted, this calls start and posts itself again every interval milliseconds through
     * heartBeatHandler.
     */
    private val heartBeatRunnable = object : Runnable {
        override fun run() {
            start()
            heartBeatHandler!!.postDelayed(this, interval)
        }
    }

    private var heartBeatHandler: Handler? = null

    init {
        coreColor = Color.parseColor("#303F9F")
        diffusionColor = Color.parseColor("#FF4081")
        coreRadius = 30f
        diffusionMaxWidth = 40f
        init(attrs, context)
    }

    private fun init(attrs: AttributeSet?, context: Context) {
        val array = context.obtainStyledAttributes(attrs, ResourceIds.Styleables.BreatheView)
        if (array != null) {
            // Attribute index 0 of the BreatheView styleable sets the animation length, with 1000
            // ms as the default.
            duration = array.getInt(0, 1000)
            array.recycle()
        }
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint!!.isAntiAlias = true
        animator = ValueAnimator.ofFloat(0f, 1f).setDuration(duration.toLong())
        animator?.addUpdateListener(this)

        if (heartBeatHandler == null)
            // The no-argument Handler binds to the Looper of the thread that builds this view.
            heartBeatHandler = Handler()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        centerX = w / 2f
        centerY = h / 2f
    }

    /**
     * Skips the redraw request while the window lacks focus, which stops the self-sustaining loop
     * in onDraw.
     */
    override fun invalidate() {
        if (hasWindowFocus()) {
            super.invalidate()
        }


    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        if (hasWindowFocus) {
            invalidate()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (isDiffuse) {
            paint!!.color = coreColor
            // With coreRadius 30 and diffusionMaxWidth 40, fraction 0.3 gives radius 30, hidden
            // under the inner circle, and fraction 0.7 gives radius 70, so the ring shows for the
            // second half of each run.
            canvas.drawCircle(centerX, centerY, coreRadius + diffusionMaxWidth * (if (fraction > 0.5f) 1 else 0), paint)
            paint!!.isAntiAlias = true
            paint!!.alpha = maxAlpha
            paint!!.color = diffusionColor
            canvas.drawCircle(centerX, centerY, coreRadius, paint)
        }
        // Requests the next frame at once, so drawing repeats for as long as focus holds.
        invalidate()
    }

    fun start() {
        isDiffuse = true
        animator!!.start()
        invalidate()
    }



    override  fun onAnimationUpdate(valueAnimator: ValueAnimator) {
        // The cast holds because the animator was created with ofFloat.
        fraction = valueAnimator.animatedValue as Float
    }
}
