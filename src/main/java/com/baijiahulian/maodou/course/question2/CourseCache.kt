package com.baijiahulian.maodou.course.question2

import android.content.Context
import android.content.SharedPreferences
import com.baijiahulian.maodou.MainApplication

/**
 * 课程资源缓存，使用名为course_resource的SharedPreferences
 */
object CourseCache {

    /**
     * Read once when the object is first used, so MainApplication.instance must already be set
     * by then.
     */
    private val sharedPreferences: SharedPreferences = MainApplication.instance.getSharedPreferences("course_resource", Context.MODE_PRIVATE)

    private val courseMap = HashMap<String, Any>()


    /**
     * Empties only the in-memory map and leaves the stored preferences untouched.
     */
    fun clearCache() {
        courseMap.clear()
    }

}
