/*
 * Draws a horizontal row of star images, the first lightCount with lightDrawable and the rest with
 * greyDrawable. The init block reads the counts, both drawables and the gap from styled
 * attributes, then builds one image view per star. setStarLightNumber later hides the row or
 * repaints those same children, and never adds or removes any.
 */
package com.baijiahulian.maodou.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import com.baijiahulian.maodou.ResourceIds
import com.growingio.android.sdk.autoburry.VdsAgent
import android.graphics.drawable.Drawable

class StarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    companion object {
        const val INVALID_NUMBER = -1
    }

    /**
     * Read only while the stars are built, so changing it later moves none of them.
     */
    var space = 20
    var lightDrawable: Drawable? = null
    var greyDrawable: Drawable? = null
    var totalCount: Int
    var lightCount: Int
    init {
        val typeArray = context.obtainStyledAttributes(attrs, ResourceIds.styleable.StarsView)
        lightDrawable = typeArray.getDrawable(2)
        greyDrawable = typeArray.getDrawable(0)
        space = typeArray.getDimensionPixelSize(
            3,
            20
        )
        //total star count
        totalCount = typeArray.getInt(
            4,
            3
        )
        //initial light star count
        lightCount = typeArray.getInt(
            1,
            0
        )
        typeArray.recycle()
        orientation = HORIZONTAL
        // Runs last because initLayout reads the counts and drawables set above.
        initLayout()
    }

    private fun initLayout() {
        for (i in 0 until totalCount) {
            val imageView = AppCompatImageView(context)
            if (i < lightCount) {
                imageView.setImageDrawable(lightDrawable)
            } else {
                imageView.setImageDrawable(greyDrawable)
            }
            val layoutParams = LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            if (i != 0) {
                // With space 20 and 3 stars, the margins before the stars are 0, 20 and 20.
                layoutParams.marginStart = space
            }
            addView(imageView, layoutParams)
        }
    }

    fun setStarLightNumber(lightNumber: Int) {
        // The value -1 hides the row and leaves its stars as they are; any other value shows the
        // row and repaints it.
        if (lightNumber == INVALID_NUMBER) {
            visibility = View.GONE
            VdsAgent.onSetViewVisibility(this, View.GONE)
        } else {
            visibility = View.VISIBLE
            VdsAgent.onSetViewVisibility(this, View.VISIBLE)
            lightCount = lightNumber
            setStarDrawable()
        }
    }

    private fun setStarDrawable() {
        // Recolours the children from initLayout in place; with 3 stars, a light count of 2 lights
        // indices 0 and 1, and any count of 3 or more lights all of them.
        for (i in 0 until totalCount) {
            val child = getChildAt(i) as ImageView
            if (i < lightCount) {
                child.setImageDrawable(lightDrawable)
            } else {
                child.setImageDrawable(greyDrawable)
            }
        }
    }

}
