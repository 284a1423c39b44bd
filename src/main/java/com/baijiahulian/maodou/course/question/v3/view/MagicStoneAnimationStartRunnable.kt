/*
 * Shows the plus-one stone icon at 1.3 times its size, then returns it to normal scale and hides
 * it half a second later through the host's questionHandler. MagicStoneAnimatorListener posts it 4
 * seconds after the stone animation starts.
 */
package com.baijiahulian.maodou.course.question.v3.view

import android.view.View
import android.widget.ImageView
import com.baijiahulian.maodou.ResourceIds.ViewIds

internal class MagicStoneAnimationStartRunnable(internal val listener: MagicStoneAnimatorListener) : Runnable {
    override fun run() {
        listener.view.findViewById<ImageView>(ViewIds.magicStoneAddQues).apply {
            visibility = View.VISIBLE
        }
        listener.view.findViewById<ImageView>(ViewIds.magicStoneAddQues).apply {
            scaleX = 1.3F
        }
        listener.view.findViewById<ImageView>(ViewIds.magicStoneAddQues).apply {
            scaleY = 1.3F
        }
        // The reset runs 500 ms later, and only if questionHandler is non-null; the icon's scale
        // returns to 1 on both axes before it is hidden.
        listener.view.questionHandler?.postDelayed(object : Runnable {
            override fun run() {
                listener.view.findViewById<ImageView>(ViewIds.magicStoneAddQues).apply {
                    scaleX = 1F
                }
                listener.view.findViewById<ImageView>(ViewIds.magicStoneAddQues).apply {
                    scaleY = 1F
                }
                listener.view.findViewById<ImageView>(ViewIds.magicStoneAddQues).apply {
                    visibility = View.GONE
                }

            }
        }, 500)
    }


}
