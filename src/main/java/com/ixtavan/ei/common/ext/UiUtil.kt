package com.ixtavan.ei.common.ext

import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.ixtavan.ei.common.animation.playAnimWithoutSystemScaleValue
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect

/** The view helpers (click with effect, Lottie play) called as plain functions */
object UiUtil {

    fun setOnClick(view: View, listener: (View) -> Unit) = view.setOnClickListenerWithEffect(listener)

    fun startAnimation(receiver: LottieAnimationView, view: LottieAnimationView?) = receiver.playAnimWithoutSystemScaleValue(view)
}
