package com.baijiahulian.maodou.ui.manager

/**
 * The course the child is in now, and the level and course type of the signed-in account. Held in
 * memory only.
 */
class CourseManager {
    private var currentCourseId = 0
    private var courseLevel = 0
    private var courseType = 0

    companion object {
        @JvmStatic
        val instance: CourseManager by lazy { CourseManager() }

        /** The form Kotlin callers use (Java's getInstance() is the property's getter) */
        @JvmName("kotlinInstance")
        fun getInstance() = instance
    }

    fun getCourseId(): Int {
        return currentCourseId
    }

    val courseId: Int
        @JvmName("courseIdValue") get() = getCourseId()

    fun setCurrentCourseId(courseId: Int) {
        currentCourseId = courseId
    }

    fun setCourseLevel(level: Int) {
        courseLevel = level
    }

    fun setCourseType(type: Int) {
        courseType = type
    }
}
