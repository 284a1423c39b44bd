package com.baijiahulian.maodou.data.vo

/**
 * The home screen's course map: the weeks of the current level, the course to learn next, and
 * whether the level is bought (isBuy 1).
 */
class HomeCourse(
    val level: Int = 0,
    val currentCourseId: Int = -1,
    val isBuy: Int = 0,
    val weeks: List<WeekInfo> = ArrayList()
)
