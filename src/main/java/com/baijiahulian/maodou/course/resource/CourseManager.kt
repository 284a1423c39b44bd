/*
 * Keeps per-course bookkeeping for downloaded course resources. The version and path are stored in
 * the private "course_resource" preferences under keys built from the course name. A download
 * history string is appended to over time. Loaded CourseResource objects are held in an in-memory
 * map that lasts only as long as the process.
 */
package com.baijiahulian.maodou.course.resource

import android.content.Context
import android.content.SharedPreferences
import com.ixtavan.ei.common.logging.FileLogger
import com.baijiahulian.maodou.MainApplication

object CourseManager{
    private val prefs: SharedPreferences = MainApplication.instance.getSharedPreferences("course_resource", Context.MODE_PRIVATE)
    private val courseMap = HashMap<String, CourseResource>()


    fun checkVersion(courseName: String, newVersion: Long): Boolean{
        val currentVersion = getCourseVersion(courseName)
        FileLogger.debug("CourseManagerV3", "currentVersion $currentVersion  courseName $courseName newVersion : $newVersion")
        // The stored version defaults to 0, so an unknown course offered version 3 gives 0 >= 3,
        // which is false; true means the stored copy is current or newer.
        return currentVersion >= newVersion
    }

    fun setCourseVersion(courseName: String, version: Long){
        prefs.edit().putLong("${courseName}_version", version).apply()
    }

    // Appends a "##name:time" entry to the stored download history
    fun updateCourseDownloadTime(courseName: String, time: Long){
        val str = getCourseDownloadTime()
        // Starting from "", adding math at 100 and then art at 200 gives "##math:100##art:200".
        prefs.edit().putString("course_time", "${str}##${courseName}:${time}").apply()
    }

    fun getCourseDownloadTime(): String {
        return prefs.getString("course_time", "")
    }

    /**
     * Clears only the stored version and path; an entry in courseMap stays until clearCourseCache
     * is called.
     */
    fun removeCourse(courseName: String){
        prefs.edit().remove("${courseName}_version").apply()
        prefs.edit().remove("${courseName}_path").apply()
    }

    fun getCourseVersion(courseName: String): Long{
        return prefs.getLong("${courseName}_version", 0L)
    }

    fun getCoursePath(courseName: String):String?{
        // Returns "" rather than null when no path was stored.
        return prefs.getString("${courseName}_path", "")
    }

    fun setCoursePath(courseName: String, path:String){
        prefs.edit().putString("${courseName}_path",path).apply()
    }

    fun addCache(courseName: String, courseResource: CourseResource){
        courseMap[courseName] = courseResource
    }

    fun getCourseFromCache(courseName: String): CourseResource? {
        return courseMap[courseName]
    }

    fun clearCourseCache(){
        courseMap.clear()
    }
}
