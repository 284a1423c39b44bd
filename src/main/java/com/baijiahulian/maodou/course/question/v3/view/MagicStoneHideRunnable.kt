/*
 * Hides the magic-stone reward overlay of a QChoiceNoBoardView. It detaches the Lottie's animator
 * listeners and hides its background, the Lottie itself and both badge images. It then runs
 * resultRunnable, which sends 10011 only on its second run overall.
 */
package com.baijiahulian.maodou.course.question.v3.view

import android.view.View
import android.widget.ImageView
import com.airbnb.lottie.LottieAnimationView
import com.baijiahulian.maodou.ResourceIds.ViewIds

internal class MagicStoneHideRunnable(
        private val choiceView: QChoiceNoBoardView
) : Runnable {
    override fun run() {
        choiceView.findViewById<LottieAnimationView>(ViewIds.magicStoneViewQues).removeAllAnimatorListeners()
        choiceView.findViewById<View>(ViewIds.magicStoneBgQues).visibility = View.GONE
        choiceView.findViewById<LottieAnimationView>(ViewIds.magicStoneViewQues).visibility = View.GONE
        choiceView.findViewById<ImageView>(ViewIds.magicStoneAddQues).visibility = View.GONE
        choiceView.findViewById<ImageView>(ViewIds.magicStoneLimitQues).visibility = View.GONE
        choiceView.resultRunnable.run()
    }
}
