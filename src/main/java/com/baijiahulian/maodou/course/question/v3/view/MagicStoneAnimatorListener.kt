/*
 * Drives the magic stone reward around a stone animation. At the start it hides the focus guide
 * and chooses between the limit icon and a delayed plus-one effect. At the end it shows the guide
 * again, offsets the stone view and schedules the playback and evaluation step. Both follow-up
 * runnables are posted on the host view's questionHandler and receive this listener to reach the
 * view.
 */
package com.baijiahulian.maodou.course.question.v3.view

import android.animation.Animator
import android.view.View
import android.widget.ImageView
import com.airbnb.lottie.LottieAnimationView
import com.ixtavan.ei.common.base.BaseActivity
import com.ixtavan.ei.common.logging.FileLogger
import com.baijiahulian.maodou.ResourceIds.ViewIds
import com.baijiahulian.maodou.utils.AppGlobals2
import me.jessyan.autosize.utils.AutoSizeUtils

/**
 * Hides the focus guide while the stone animation plays and shows it again when it ends; serves
 * QVoiceView and QVoiceSpeakView (a QVoiceView) alike.
 */
class MagicStoneAnimatorListener constructor(internal val view: QVoiceView) : Animator.AnimatorListener  {

    /** The host, under the name MagicStoneStartRunnable and MagicStoneEndRunnable read it */
    val voiceView: QVoiceView get() = view

    override fun onAnimationEnd(animation: Animator?) {
        FileLogger.debug("QVoiceSpeakView", "magicStoneView onAnimationEnd() called")
        (view.context as BaseActivity).showGudieFocusView()
        // The 50dp downward shift lasts until MagicStoneAnimationEndRunnable, posted 1000 ms
        // later, resets it to 0.
        view.findViewById<LottieAnimationView>(ViewIds.magicStoneViewQues).translationY = AutoSizeUtils.dp2px(view.context, 50F).toFloat()
        view.questionHandler?.postDelayed(MagicStoneAnimationEndRunnable(this), 1000)
    }

    override fun onAnimationRepeat(animation: Animator?) {}

    override fun onAnimationCancel(animation: Animator?) {}

    override fun onAnimationStart(animation: Animator?) {
        FileLogger.debug("QVoiceSpeakView", "onAnimationStart")
        (view.context as BaseActivity).hideGudieFocusView()
        var magicStoneUpToLimit  = AppGlobals2.magicStoneUpToLimit
        // At the limit, the limit icon replaces the plus-one icon and no plus-one effect is
        // scheduled.
        if (magicStoneUpToLimit) {
            view.findViewById<ImageView>(ViewIds.magicStoneLimitQues).apply {
                visibility = View.VISIBLE
            }
            view.findViewById<ImageView>(ViewIds.magicStoneAddQues).apply {
                visibility = View.GONE
            }
        } else {
            // Below the limit, the plus-one effect is posted 4000 ms after the animation starts.
            view.findViewById<ImageView>(ViewIds.magicStoneLimitQues).apply {
                visibility = View.GONE
            }
            // 魔法石+1效果
            view.questionHandler?.postDelayed(MagicStoneAnimationStartRunnable(this), 1000 * 4)
        }
    }

}
