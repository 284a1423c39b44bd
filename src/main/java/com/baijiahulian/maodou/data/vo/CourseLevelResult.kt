package com.baijiahulian.maodou.data.vo

/**
 * The course levels, and the course introduction: the levels in order and the user's current one.
 */
class CourseLevelResult(
    val currentLevel: Int = 0,
    val levels: List<HomeCourseLevel> = ArrayList()
)
