/*
 * Draws a ring progress indicator: a full track circle in insideColor, then an arc in outsideColor
 * on top. The arc's sweep is progress out of maxProgress, and its start angle is chosen by
 * direction. The constructor reads colors, sizes and initial values from styled attributes.
 * onMeasure sizes the view to fit the ring unless it is given an exact size, and onDraw paints
 * from the current fields. setProgress animates from the current value to the target with a
 * ValueAnimator that writes progress and requests a redraw on each frame, while setProgressNow
 * jumps straight to the target.
 */
package com.baijiahulian.maodou.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.core.content.ContextCompat
import com.baijiahulian.maodou.commonview.R

/**
 * 圆形进度条
 */
class CircleProgressBar : View {
    /*外圆颜色*/
    var outsideColor: Int = 0
    /*外圆半径*/
    var outsideRadius: Float = 0.toFloat()
    /*内圆颜色*/
    var insideColor: Int = 0
    /*外圆线宽度*/
    var progressWidth: Float = 0.toFloat()
    /*进度条*/
    var progress: Float = 0.toFloat()
        /**
         * Changed only inside the class, by setProgress, setProgressNow or the running animator.
         */
        private set
    /*最大进度*/
    @set:Synchronized var maxProgress: Int = 0
    /*方向*/
    private var direction: Int = 0
    /*画笔*/
    private val paint = Paint()
    private var animator: ValueAnimator? = null
    /**
     * Length in milliseconds of each animation started by setProgress; setMaxDuringTime changes
     * it.
     */
    private var animDuringTime: Long = 1000

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.CustomCircleProgressBar, defStyleAttr, 0)

        outsideColor = typedArray.getColor(R.styleable.CustomCircleProgressBar_outside_color, ContextCompat.getColor(getContext(), R.color.colorPrimary))
        // Defaults when attributes are absent: radius 60dp, stroke 10dp, progress 50 of 100, and
        // direction 0, which is LEFT and starts at 180 degrees.
        outsideRadius = typedArray.getDimension(R.styleable.CustomCircleProgressBar_outside_radius, dp2px(getContext(), 60f).toFloat())

        insideColor = typedArray.getColor(R.styleable.CustomCircleProgressBar_inside_color, ContextCompat.getColor(getContext(), R.color.white))
        progressWidth = typedArray.getDimension(R.styleable.CustomCircleProgressBar_progress_width, dp2px(getContext(), 10f).toFloat())
        progress = typedArray.getFloat(R.styleable.CustomCircleProgressBar_circle_progress, 50f)
        maxProgress = typedArray.getInt(R.styleable.CustomCircleProgressBar_max_progress, 100)
        direction = typedArray.getInt(R.styleable.CustomCircleProgressBar_direction, 0)
        // The TypedArray has to be recycled after reading so the framework can reuse it.
        typedArray.recycle()

    }

    private fun dp2px(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest pixel; for example, 10dp at density
        // 1.75 gives 17.5 + 0.5 = 18.
        return (dpValue * scale + 0.5f).toInt()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var width = widthMeasureSpec
        val widthSize = MeasureSpec.getSize(width)
        if (MeasureSpec.getMode(width) != MeasureSpec.EXACTLY) {
            // Non-exact modes fall back to the diameter plus one stroke width, because the stroke
            // straddles the radius by half its width on each side; for example, radius 60 and
            // width 10 give 130.
            width = (2 * outsideRadius + progressWidth).toInt()
        } else {
            width = widthSize
        }
        var height = heightMeasureSpec
        val heightSize = MeasureSpec.getSize(height)
        if (MeasureSpec.getMode(height) != MeasureSpec.EXACTLY) {
            height = (2 * outsideRadius + progressWidth).toInt()
        } else {
            height = heightSize
        }
        setMeasuredDimension(width, height)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.save()
        // Both center coordinates come from the width, so the ring's vertical center sits at the
        // same offset as its horizontal one.
        val xy = width / 2.0f
        paint.color = insideColor
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = progressWidth
        paint.isAntiAlias = true
        paint.strokeCap = Paint.Cap.ROUND
        // The full track is drawn first so the progress arc paints over it.
        canvas.drawCircle(xy, xy, outsideRadius, paint)

        paint.color = outsideColor
        val oval = RectF(xy - outsideRadius, xy - outsideRadius, xy + outsideRadius, xy + outsideRadius)//用于定义的圆弧的形状和大小的界限
        // Converts progress to a sweep in degrees; for example, 25 of 100 gives 90 degrees
        // clockwise from the start angle.
        canvas.drawArc(oval, DirectionEnum.getDegree(direction), progress * 360 / maxProgress, false, paint)
        canvas.restore()

    }


    fun setDirection(direction: Int) {
        this.direction = direction
    }

    fun setMaxDuringTime(time: Long) {
        animDuringTime = time
    }

    private fun startAnimSoft(startProgress: Float) {
        // Cancelling first means a new call continues from wherever the previous animation left
        // progress, rather than two animators writing it at once.
        animator?.cancel()
        animator = ValueAnimator.ofFloat(this.progress, startProgress)
        animator?.addUpdateListener { animation->
            this@CircleProgressBar.progress = animation.animatedValue as Float
            // postInvalidate is used, so the redraw request can be made from any thread.
            this@CircleProgressBar.postInvalidate() }
        animator?.duration = animDuringTime
        animator?.interpolator = LinearInterpolator()
        animator?.start()
    }


    @Synchronized
    fun setProgress(progress: Int) {
        // A target above maxProgress first snaps progress to the maximum, so the animation then
        // runs from max to max; for example, with max 100, setProgress(150) jumps straight to a
        // full ring.
        if (progress > maxProgress) {
            this.progress = maxProgress.toFloat()
        }
        startAnimSoft(progress.coerceAtMost(maxProgress).toFloat())
    }

    @Synchronized
    fun setProgressNow(progress: Int) {
        this.progress = progress.toFloat()
        // Targets above maxProgress are stored as maxProgress, and the change appears on the next
        // draw with no animation.
        if (progress > maxProgress) {
            this.progress = maxProgress.toFloat()
        }
        postInvalidate()
    }

    /**
     * Maps direction attribute values 0 to 3 to drawArc start angles, in degrees clockwise from
     * the three o'clock position.
     */
    enum class DirectionEnum(val direction: Int, val degree: Float) {
        LEFT(0, 180f), TOP(1, 270f), RIGHT(2, 0f), BOTTOM(3, 90f);

        fun matchesDirection(direction: Int): Boolean {
            return this.direction == direction
        }

        companion object {


            /*根据方向查找*/
            fun getDirection(direction: Int): DirectionEnum {
                for (dir in DirectionEnum.values()) {
                    if (dir.matchesDirection(direction)) {
                        return dir
                    }
                }
                // Any unmatched number falls back to RIGHT, so the arc starts at 0 degrees.
                return RIGHT
            }

            fun getDegree(direction: Int): Float {
                return getDirection(direction)?.degree ?: 0f
            }
        }
    }
}
