/*
 * Keeps recent volumes newest first and trims the list to what fits the width on each update.
 * onDraw draws each volume as a vertical round-capped line centred on the horizontal middle.
 * Styled attributes are read once in init; updateVolume and reset change the list and request a
 * redraw.
 */
package com.baijiahulian.maodou.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.baijiahulian.maodou.commonview.R

/**
 * Shows the recording volume as a row of bars, the newest at the start side ([R.attr.rtl] puts it
 * on the right), each as high as its volume against [R.attr.maxValue], around a baseline.
 */
class WaveView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val wavePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val baselinePaint = Paint()
    private val maxValue: Int
    private val space: Float
    private val rtl: Boolean
    private val volumes = ArrayList<Int>()

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.WaveView, defStyleAttr, 0)
        wavePaint.color = a.getColor(R.styleable.WaveView_waveColor, Color.WHITE)
        wavePaint.strokeWidth = a.getDimension(R.styleable.WaveView_waveStokeWidth, 4f)
        wavePaint.strokeCap = Paint.Cap.ROUND
        baselinePaint.color = a.getColor(R.styleable.WaveView_baselineColor, Color.TRANSPARENT)
        // Floored at 1 so the division in onDraw can never be by zero.
        maxValue = a.getInt(R.styleable.WaveView_maxValue, 100).coerceAtLeast(1)
        space = a.getDimension(R.styleable.WaveView_space, 4f)
        rtl = a.getBoolean(R.styleable.WaveView_rtl, false)
        a.recycle()
    }

    /** Adds the latest volume as a new bar */
    fun updateVolume(volume: Int) {
        // Clamped to 0..maxValue so no bar outgrows the view; index 0 is the newest bar, drawn
        // nearest the start edge.
        volumes.add(0, volume.coerceIn(0, maxValue))
        val step = wavePaint.strokeWidth + space
        // Bars that fit the width, plus one for a partly visible bar; width 400 and step 8 give
        // 51. Before layout, when width is 0, up to 256 are kept.
        val fits = if (width > 0) (width / step).toInt() + 1 else 256
        while (volumes.size > fits) volumes.removeAt(volumes.size - 1)
        invalidate()
    }

    /** Clears the bars */
    fun reset() {
        volumes.clear()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val middle = height / 2f
        canvas.drawLine(0f, middle, width.toFloat(), middle, baselinePaint)
        val step = wavePaint.strokeWidth + space
        volumes.forEachIndexed { i, volume ->
            val x = wavePaint.strokeWidth / 2 + i * step
            // Half the bar's length: the height less one stroke width, so the round caps stay
            // inside, scaled by volume/maxValue. Height 104, stroke 4 and volume 50 of 100 give
            // 25.
            val half = (height - wavePaint.strokeWidth) / 2f * volume / maxValue
            val drawX = if (rtl) width - x else x
            canvas.drawLine(drawX, middle - half, drawX, middle + half, wavePaint)
        }
    }
}
