/*
 * Briefly shows the magic stone "add" image at 1.3 times its size, then after 500 ms restores
 * scale 1.0 and hides it.
 */
package com.baijiahulian.maodou.course.question.v3.view

import android.view.View
import android.widget.ImageView
import com.baijiahulian.maodou.ResourceIds

class MagicStoneStartRunnable(private val listener: MagicStoneAnimatorListener) : Runnable {
    override fun run() {
        listener.voiceView.findViewById<ImageView>(ResourceIds.ViewIds.magicStoneAddQues).visibility = View.VISIBLE
        listener.voiceView.findViewById<ImageView>(ResourceIds.ViewIds.magicStoneAddQues).scaleX = 1.3f
        listener.voiceView.findViewById<ImageView>(ResourceIds.ViewIds.magicStoneAddQues).scaleY = 1.3f
        // If questionHandler is null, the delayed reset is never posted and the image stays
        // visible at 1.3 scale.
        listener.voiceView.questionHandler?.postDelayed(object : Runnable {
            override fun run() {
                // Scale is reset before hiding so the next show starts from normal size.
                listener.voiceView.findViewById<ImageView>(ResourceIds.ViewIds.magicStoneAddQues).scaleX = 1.0f
                listener.voiceView.findViewById<ImageView>(ResourceIds.ViewIds.magicStoneAddQues).scaleY = 1.0f
                listener.voiceView.findViewById<ImageView>(ResourceIds.ViewIds.magicStoneAddQues).visibility = View.GONE

            }
        }, 500)
    }
}
