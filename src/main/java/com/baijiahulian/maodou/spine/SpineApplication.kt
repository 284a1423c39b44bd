package com.baijiahulian.maodou.spine

/** A screen that plays the animated transition of a course type before its content */
interface SpineApplication {
    fun showLottieTransition(animType: Int)
}
