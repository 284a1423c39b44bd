/*
 * Places a single child of a FrameLayout at fixed dp sizes, ignoring the bounds that onLayout is
 * given. All sizes are converted to pixels once, at construction. On each layout pass the screen
 * height is read again from HomePoemActivity. The first child is then set at the left padding and
 * centred vertically in that height, with its size chosen by whether it is an ImageView and by its
 * tag.
 */
package com.baijiahulian.maodou.view

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import me.jessyan.autosize.utils.ScreenUtils
import com.ixtavan.lib.logging.EvalLog
import com.baijiahulian.maodou.home.HomePoemActivity
import me.jessyan.autosize.utils.AutoSizeUtils

class AutoFloatViewGroup(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : FrameLayout(context, attrs, defStyleAttr) {

	constructor(context: Context) : this(context, null)
	constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    val viewHeight: Int
    val viewWidth: Int
    val dividerHeight: Int
	val dividerWidth: Int
    val levelWidth: Int
    val levelHeight: Int
    val levelTopMargin: Int
    /**
     * Holds the ScreenUtils value only until the first layout, since onLayout replaces it with
     * HomePoemActivity's screen height.
     */
    var screenHeight: Int

    val padding: Int
    var animtor = ValueAnimator.ofFloat(0f,10f)
    var offX: Float = 0f

    init {
        viewHeight = AutoSizeUtils.dp2px(context, 155f)
        viewWidth = AutoSizeUtils.dp2px(context, 140f)
        dividerHeight = AutoSizeUtils.dp2px(context, 80f)
		dividerWidth = AutoSizeUtils.dp2px(context, 16f)
		levelWidth = AutoSizeUtils.dp2px(context, 135f)
        levelHeight = AutoSizeUtils.dp2px(context, 70f)
        // Zero dp, so level images get no extra vertical shift beyond centring.
        levelTopMargin = AutoSizeUtils.dp2px(context, 0f)
        padding = AutoSizeUtils.dp2px(context, 11f)
        this.screenHeight = ScreenUtils.getScreenHeight(context)
    }

	var position = 0

    fun setPostion(pos: Int) {
		position = pos
    }



    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }

    /**
     * Only child 0 is laid out, and its box depends solely on screenHeight and the pixel sizes,
     * not on left, top, right or bottom.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val child = getChildAt(0)
        screenHeight = HomePoemActivity.getScreenHeight()
        if (child is ImageView) {
            EvalLog.logWithTag("floatview", "tag : ${child.tag}")
            // Uses equals on the tag, so only a String tag of exactly "level" picks the level
            // size, and any other ImageView gets the divider size.
            if (child.tag == "level") {
                // Centring example: if screenHeight were 1080 px and levelHeight 70 px, top is
                // (1080 - 70) / 2 = 505 and bottom is (1080 + 70) / 2 = 575.
                child.layout(padding, (screenHeight - levelHeight) / 2 + levelTopMargin,
                    padding + levelWidth, (screenHeight + levelHeight) / 2 + levelTopMargin)
            } else {
				child.layout(padding, (screenHeight - dividerHeight) / 2, padding + dividerWidth,
                    (screenHeight + dividerHeight) / 2)
            }
        } else {
            // Any child that is not an ImageView gets the viewWidth by viewHeight box, centred the
            // same way.
            child.layout(padding, (screenHeight - viewHeight) / 2, padding + viewWidth, (screenHeight + viewHeight) / 2)
        }

    }
	companion object
}
