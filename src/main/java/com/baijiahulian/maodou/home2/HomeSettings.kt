package com.baijiahulian.maodou.home2

/**
 * Settings of the home screen.
 */
object HomeSettings {
    /** The course the home screen is on; 0 while none is chosen */
    private var currentCourseId: Int = 0

    fun getCurrentCourseId() = currentCourseId
}
