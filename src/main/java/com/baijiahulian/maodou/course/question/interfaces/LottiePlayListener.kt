/*
 * Single callback invoked when an animation finishes playing.
 */
package com.baijiahulian.maodou.course.question.interfaces

/**
 * 播放情况监听器
 */
interface LottiePlayListener {
    fun onAnimationEnd()
}
