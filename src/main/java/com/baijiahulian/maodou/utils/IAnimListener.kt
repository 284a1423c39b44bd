package com.baijiahulian.maodou.utils

/**
 * Told when one of AnimUtil's animations starts and when it ends.
 */
interface IAnimListener {
    fun onAnimStart()
    fun onAnimEnd()
}
