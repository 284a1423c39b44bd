/*
 * Provides one-shot view animations: scale pops, horizontal shakes, rotation wobbles, slides
 * toward or away from each screen edge, and fades. Each method builds its animators when called,
 * starts them and keeps no state between calls, so repeated or overlapping calls on one view each
 * run on their own. The enter methods first force the view to VISIBLE and report that change to
 * VdsAgent, while the leave methods never change visibility themselves. Overloads without a
 * listener pass null, and a given IAnimListener is always wrapped in a listener class made for
 * that animation.
 */
package com.baijiahulian.maodou.utils

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Rect
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.AnticipateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator
import android.view.animation.OvershootInterpolator
import android.view.animation.RotateAnimation
import android.view.animation.TranslateAnimation

import com.ixtavan.ei.common.logging.DisplayUtil
import com.growingio.android.sdk.autoburry.VdsAgent

import me.jessyan.autosize.utils.ScreenUtils

object AnimUtil {

    /**
     * 从小放大
     *
     * @param view
     */
    fun scale50To100(view: View) {
        // Both axes grow from 0.2 to 1 together over 500 ms, so despite the doc text the view
        // starts at a fifth of its size, not half.
        var animator = ObjectAnimator.ofFloat(view, "scaleX", 0.2f, 1f)
        var animator2 = ObjectAnimator.ofFloat(view, "scaleY", 0.2f, 1f)
        var time = 500L
        var set = AnimatorSet()
        set.playTogether(animator, animator2)
        set.duration = time
        set.start()
    }

    /**
     * 震动
     * @param view
     * @param distance
     * @param duration
     */
    fun startLeftAndRightShake(view: View, distance: Float = DisplayUtil.dp2px(2f).toFloat(), duration: Long = 30) {
        // Forwards null as the listener. Because the four-argument overload gives its listener no
        // default, calling it with default distance and duration means naming the listener
        // argument.
        startLeftAndRightShake(view, distance, duration, null)
    }

    /**
     * 震动
     * @param view
     * @param distance
     * @param duration
     * @param listener
     */
    fun startLeftAndRightShake(view: View, distance: Float = DisplayUtil.dp2px(2f).toFloat(), duration: Long = 30, listener: IAnimListener?) {
        // The view moves from its place to distance pixels right and back. REVERSE with
        // repeatCount 5 gives six 30 ms passes by default, about 180 ms in all, ending on an odd
        // pass at the start position.
        val animation = TranslateAnimation(0f, distance, 0f, 0f)
        animation.interpolator = OvershootInterpolator()
        animation.duration = duration//重复周期总时间
        animation.repeatCount = 5//重复5次
        animation.repeatMode = Animation.REVERSE
        animation.setAnimationListener(TranslateAnimationListener(listener))

        view.startAnimation(animation)
    }

    /**
     * 左右旋转摇摆
     */
    fun startShakeByViewAnim(view: View?, shakeDegrees: Float, duration: Long) {
        startShakeByViewAnim(view, shakeDegrees, duration, null)
    }

    /**
     * 左右旋转摇摆
     */
    fun startShakeByViewAnim(view: View?, shakeDegrees: Float, duration: Long, listener: IAnimListener?) {
        view ?: return
        // The swing runs from +shakeDegrees to -shakeDegrees around the view's centre (0.5 of its
        // own width and height). With 10 degrees and repeatCount 3 it makes four passes: 10 to
        // -10, back to 10, to -10 again, and back to 10. The view jumps to the starting angle as
        // soon as the animation begins.
        val translateAnimation = RotateAnimation(shakeDegrees, -shakeDegrees, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        translateAnimation.duration = duration
        translateAnimation.repeatMode = Animation.REVERSE
        translateAnimation.repeatCount = 3
        translateAnimation.setAnimationListener(RotateAnimationListener(translateAnimation, listener))
        view.startAnimation(translateAnimation)
    }

    /**
     * 从头部到下
     *
     * @param view
     */
    fun enterFromTop(view: View, listener: IAnimListener?) {
        // Visibility is set only when it differs, and VdsAgent hears of it only in that case, so a
        // view that is already visible triggers no extra report.
        if (view.visibility != View.VISIBLE) {
            view.visibility = View.VISIBLE
            VdsAgent.onSetViewVisibility(view, View.VISIBLE)
        }

        val alpha = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f)
        // The start offset is minus half the screen height, using integer division before the
        // conversion. On a 1920 px tall screen the view starts 960 px above its place and
        // overshoots slightly on the way down.
        val translationY = ObjectAnimator.ofFloat(view, "translationY", -(ScreenUtils.getScreenSize(view.context)[1] / 2).toFloat(), 0f)

        val animatorSet = AnimatorSet()
        animatorSet.play(translationY).with(alpha)
        animatorSet.duration = 500
        animatorSet.interpolator = OvershootInterpolator()
        animatorSet.start()
        animatorSet.addListener(EnterFromTopListener(animatorSet, listener))
    }

    /**
     * 下到头部
     *
     * @param view
     */
    fun leaveFromTop(view: View, listener: IAnimListener?) {
        val alpha = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f)
        val rect = Rect()
        view.getGlobalVisibleRect(rect)
        // The view slides up by the bottom of its globally visible rect. With bottom 300 it ends
        // at -300, which lifts the bottom edge to about the top of the window while alpha goes to
        // 0. If the view is not visible at all, the rect can be empty and the slide may be zero.
        val translationY = ObjectAnimator.ofFloat(view, "translationY", 0f, -rect.bottom.toFloat())
        val set = AnimatorSet()
        set.play(translationY).with(alpha)
        set.duration = 500

        set.interpolator = AnticipateInterpolator()
        set.start()
        set.addListener(LeaveFromTopListener(set, view, listener))
    }

    /**
     * 向上
     *
     * @param view
     */
    fun enterFromBottom(view: View) {
        enterFromBottom(view, null)
    }

    /**
     * 向上
     *
     * @param view
     */
    fun enterFromBottom(view: View, listener: IAnimListener?) {
        if (view.visibility != View.VISIBLE) {
            view.visibility = View.VISIBLE
            VdsAgent.onSetViewVisibility(view, View.VISIBLE)
        }

        val alpha = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f)
        // Mirror of enterFromTop: the view starts half a screen height below its place, for
        // example +960 px on a 1920 px screen.
        val translationY = ObjectAnimator.ofFloat(view, "translationY", (ScreenUtils.getScreenSize(view.context)[1] / 2).toFloat(), 0f)

        val animatorSet = AnimatorSet()
        animatorSet.play(translationY).with(alpha)
        animatorSet.duration = 500
        animatorSet.interpolator = OvershootInterpolator()
        animatorSet.start()

        animatorSet.addListener(EnterFromBottomListener(animatorSet, listener))
    }

    /**
     * 向下
     *
     * @param view
     */
    fun leaveFromBottom(view: View) {
        leaveFromBottom(view, null)
    }

    /**
     * 向下
     *
     * @param view
     */
    fun leaveFromBottom(view: View, listener: IAnimListener?) {
        val alpha = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f)
        val rect = Rect()
        view.getGlobalVisibleRect(rect)
        // The distance is the screen height minus the view's visible top. With a 1920 px screen
        // and top 1500 it moves 420 px, so its top edge reaches the bottom of the screen.
        val translationY = ObjectAnimator.ofFloat(view, "translationY", 0f, (ScreenUtils.getScreenSize(view.context)[1] - rect.top).toFloat())
        val set = AnimatorSet()
        set.play(translationY).with(alpha)
        set.duration = 500L
        set.interpolator = AnticipateInterpolator()
        set.start()

        set.addListener(LeaveFromBottomListener(set, listener))
    }

    /**
     * 向左
     *
     * @param view
     */
    fun leaveFromLeft(view: View, listener: IAnimListener?) {
        // The view slides left by a full screen width, which the index-0 entry of getScreenSize
        // supplies. There is no fade, so the view stays opaque but lies off screen afterwards.
        // resetLeaveFromLeft undoes this offset.
        val translationX = ObjectAnimator.ofFloat(view, "translationX", 0f, -ScreenUtils.getScreenSize(view.context)[0].toFloat())

        val set = AnimatorSet()
        set.play(translationX)
        set.duration = 500L
        set.interpolator = AnticipateInterpolator()
        set.start()

        set.addListener(LeaveFromLeftListener(set, view, listener))
    }

    /**
     * 向左离开后复位
     *
     * @param view
     */
    fun resetLeaveFromLeft(view: View) {
        resetLeaveFromLeft(view, null)
    }

    /**
     * 向左离开后复位
     *
     * @param view
     */
    fun resetLeaveFromLeft(view: View, listener: IAnimListener?) {
        // Starts at the same off-screen offset that leaveFromLeft ends on and returns to 0.
        val translationX = ObjectAnimator.ofFloat(view, "translationX", -ScreenUtils.getScreenSize(view.context)[0].toFloat(), 0f)

        val set = AnimatorSet()
        set.play(translationX)
        // With zero duration the view jumps straight back to translationX 0, so the interpolator
        // has no visible effect.
        set.duration = 0L
        set.interpolator = AnticipateInterpolator()

        // The listener is added before start() so that it is registered for every callback the set
        // sends, including any sent during start() itself.
        set.addListener(EnterFromLeftListener(set, listener))

        set.start()
    }

    /**
     * 向右
     *
     * @param view
     */
    fun leaveFromRight(view: View, interpolator: Interpolator, listener: IAnimListener?) {
        // Unlike the other leave methods, this one takes the interpolator from the caller. The
        // view slides one screen width to the right without fading.
        val translationX = ObjectAnimator.ofFloat(view, "translationX", 0f, ScreenUtils.getScreenSize(view.context)[0].toFloat())

        val set = AnimatorSet()
        set.play(translationX)
        set.duration = 500L
        set.interpolator = interpolator
        set.start()

        set.addListener(LeaveFromRightListener(set, view, listener))
    }

    /**
     * 向右
     */
    fun enterFromRightWithInterpolator(view: View, interpolator: Interpolator, listener: IAnimListener?) {
        if (view.visibility != View.VISIBLE) {
            view.visibility = View.VISIBLE
            VdsAgent.onSetViewVisibility(view, View.VISIBLE)
        }

        val alpha = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f)
        // The view starts one full screen width to the right and fades in while it slides to 0.
        val translationX = ObjectAnimator.ofFloat(view, "translationX", ScreenUtils.getScreenSize(view.context)[0].toFloat(), 0f)

        val set = AnimatorSet()
        set.play(translationX).with(alpha)
        set.duration = 500
        set.interpolator = interpolator

        set.addListener(EnterFromRightWithInterpolatorListener(set, listener))

        set.start()
    }

    /**
     * 向右
     */
    fun enterFromRight(view: View, interpolator: Interpolator, listener: IAnimListener?) {
        if (view.visibility != View.VISIBLE) {
            view.visibility = View.VISIBLE
            VdsAgent.onSetViewVisibility(view, View.VISIBLE)
        }

        val alpha = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f)
        val translationX = ObjectAnimator.ofFloat(view, "translationX", ScreenUtils.getScreenSize(view.context)[0].toFloat(), 0f)

        val set = AnimatorSet()
        set.play(translationX).with(alpha)
        set.duration = 500
        set.interpolator = interpolator
        // Builds the same animation as enterFromRightWithInterpolator. Only the wrapper listener
        // class differs, and here too it is added before start().
        set.addListener(EnterFromRightListener(set, listener))

        set.start()
    }

    /**
     * 向右
     */
    fun enterFromRight(view: View) {
        enterFromRight(view, null)
    }

    /**
     * 向右
     */
    fun enterFromRight(view: View, listener: IAnimListener?) {
        // The listener-only form of enterFromRight uses the overshoot path through
        // enterFromRightWithInterpolator, not the three-argument enterFromRight.
        enterFromRightWithInterpolator(view, OvershootInterpolator(), listener)
    }

    /**
     * 渐变显示
     */
    fun showAlphaAnimView(view: View) {
        showAlphaAnimView(view, null)
    }

    /**
     * 渐变显示
     */
    fun showAlphaAnimView(view: View, listener: IAnimListener?) {
        if (view.visibility != View.VISIBLE) {
            view.visibility = View.VISIBLE
            VdsAgent.onSetViewVisibility(view, View.VISIBLE)
        }
        val alphaAnim = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f)
        alphaAnim.duration = 500
        // The fade always starts from alpha 0, so a view that was already showing at full alpha
        // flashes out and fades back in.
        alphaAnim.addListener(ShowAlphaListener(alphaAnim, listener))

        alphaAnim.start()
    }

    /**
     * 放大后缩回
     * @param view View
     */
    fun showScaleView(view: View) {
        showScaleView(view, 500L)
    }

    /**
     * 放大后缩回
     * @param view View
     * @param duration Long 时长
     */
    fun showScaleView(view: View, duration: Long) {
        // Only the growing half runs here, with no caller listener. The wrapper receives the view
        // and the duration, and whatever follows the growth is left to it.
        showScaleBigView(view, duration, null)
    }

    /**
     * 放大
     * @param view View
     * @param duration Long 时长
     * @param listener [IAnimListener]监听
     */
    fun showScaleBigView(view: View, duration: Long, listener: IAnimListener?) {
        val animSet = AnimatorSet()
        //X轴放大动画
        val animX = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 1.1f)
        //Y轴放大动画
        val animY = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 1.1f)
        //动画播放的时间ms
        animSet.duration = duration
        // Grows both axes from 1.0 to 1.1, a 10 percent increase, decelerating over the given
        // duration.
        animSet.interpolator = DecelerateInterpolator()
        //将 X,Y轴的放大动画添加至动画集
        animSet.play(animX).with(animY)
        animSet.addListener(ShowScaleBigListener(animSet, view, duration, listener))
        animSet.start()
    }

    /**
     * 缩小
     * @param view View
     * @param duration Long 时长
     * @param listener [IAnimListener]监听
     */
    fun showScaleSmallView(view: View, duration: Long, listener: IAnimListener?) {
        //缩小动画
        val animSet = AnimatorSet()
        //X轴缩小动画
        val animX = ObjectAnimator.ofFloat(view, "scaleX", 1.1f, 1.0f)
        //Y轴缩小动画
        val animY = ObjectAnimator.ofFloat(view, "scaleY", 1.1f, 1.0f)
        //动画播放的时间ms
        animSet.duration = duration
        animSet.interpolator = DecelerateInterpolator()
        //将 X,Y轴的缩小动画添加至动画集
        animSet.play(animX).with(animY)
        // Reverses showScaleBigView from 1.1 back to 1.0. It assumes the view is already at 1.1,
        // because the start value is fixed and not read from the view.
        animSet.addListener(ShowScaleSmallListener(animSet, listener))
        animSet.start()
    }

    /**
     * Only values[0] (start scale) and values[1] (end scale) are read. Passing fewer than two
     * values throws ArrayIndexOutOfBoundsException, and any further values are ignored.
     */
    fun scaleView(view: View, vararg values:Float) {
        val animX = ObjectAnimator.ofFloat(view, "scaleX", values[0], values[1])
        val animY = ObjectAnimator.ofFloat(view, "scaleY", values[0], values[1])

        val animSet = AnimatorSet()
        // Fixed 300 ms with acceleration, and no listener, so callers cannot learn when the
        // scaling ends.
        animSet.duration = 300
        animSet.interpolator = AccelerateInterpolator()
        animSet.play(animX).with(animY)
        animSet.start()
    }
}
