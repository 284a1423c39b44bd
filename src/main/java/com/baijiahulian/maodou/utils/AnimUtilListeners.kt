/*
 * Adapts the platform's Animation and Animator callbacks to IAnimListener, forwarding only start
 * and end and accepting a null listener. Two open bases carry that forwarding, and the named
 * listeners extend them without adding behaviour of their own. ShowScaleBigListener alone chains a
 * second animation, holding back the reported end until the shrink that follows the grow has
 * finished.
 */
package com.baijiahulian.maodou.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.Animation

/*
 * The listeners that AnimUtil hangs on its animations: each tells its IAnimListener (if any) of the
 * start and the end.
 */

/** A view animation's start and end */
open class AnimationToAnimListener(private val listener: IAnimListener?) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) {
        listener?.onAnimStart()
    }

    override fun onAnimationEnd(animation: Animation?) {
        listener?.onAnimEnd()
    }

    /**
     * Repeats are not reported, so an IAnimListener hears one start and one end per run.
     */
    override fun onAnimationRepeat(animation: Animation?) {}
}

/** An animator's start and end */
open class AnimatorToAnimListener(private val listener: IAnimListener?) : AnimatorListenerAdapter() {
    override fun onAnimationStart(animation: Animator?) {
        listener?.onAnimStart()
    }

    override fun onAnimationEnd(animation: Animator?) {
        listener?.onAnimEnd()
    }
}

/**
 * Each of these listeners acts exactly as its base class; they differ only in the name that the
 * animation code constructs.
 */
class TranslateAnimationListener(listener: IAnimListener?) : AnimationToAnimListener(listener)

class RotateAnimationListener(animation: Animation, listener: IAnimListener?) : AnimationToAnimListener(listener)

class EnterFromTopListener(set: AnimatorSet, listener: IAnimListener?) : AnimatorToAnimListener(listener)

class LeaveFromTopListener(set: AnimatorSet, view: View, listener: IAnimListener?) : AnimatorToAnimListener(listener)

class EnterFromBottomListener(set: AnimatorSet, listener: IAnimListener?) : AnimatorToAnimListener(listener)

class LeaveFromBottomListener(set: AnimatorSet, listener: IAnimListener?) : AnimatorToAnimListener(listener)

class LeaveFromLeftListener(set: AnimatorSet, view: View, listener: IAnimListener?) : AnimatorToAnimListener(listener)

class EnterFromLeftListener(set: AnimatorSet, listener: IAnimListener?) : AnimatorToAnimListener(listener)

class LeaveFromRightListener(set: AnimatorSet, view: View, listener: IAnimListener?) : AnimatorToAnimListener(listener)

class EnterFromRightWithInterpolatorListener(set: AnimatorSet, listener: IAnimListener?) : AnimatorToAnimListener(listener)

class EnterFromRightListener(set: AnimatorSet, listener: IAnimListener?) : AnimatorToAnimListener(listener)

class ShowAlphaListener(animator: ObjectAnimator, listener: IAnimListener?) : AnimatorToAnimListener(listener)

class ShowScaleSmallListener(set: AnimatorSet, listener: IAnimListener?) : AnimatorToAnimListener(listener)

/** The growing half of "放大后缩回": when it ends the view shrinks back, and that end is the listener's end */
class ShowScaleBigListener(set: AnimatorSet, private val view: View, private val duration: Long, private val listener: IAnimListener?) : AnimatorListenerAdapter() {
    // Start is reported at the start of the grow, so the caller sees a single start for the whole
    // grow-and-shrink.
    override fun onAnimationStart(animation: Animator?) {
        listener?.onAnimStart()
    }

    override fun onAnimationEnd(animation: Animator?) {
        // The shrink runs with the same duration as the grow. Its own start is swallowed, so the
        // caller gets no second onAnimStart, and only the shrink's end reaches the listener, after
        // both halves have run.
        AnimUtil.showScaleSmallView(view, duration, object : IAnimListener {
            override fun onAnimStart() {}

            override fun onAnimEnd() {
                listener?.onAnimEnd()
            }
        })
    }
}
