/*
 * Frees storage by deleting one downloaded course once the app's files directory reaches a size
 * limit. In onHandleWork, needClean first compares the size from checkSize with the limit. It then
 * parses the download-time record from CourseManager and picks the first course whose name differs
 * from the one in the intent's task bundle. It deletes that course's folder and removes its entry
 * from CourseManager.
 */
package com.baijiahulian.maodou.service

import android.content.Intent

import androidx.core.app.CommonJobIntentService

import com.ixtavan.ei.common.logging.FileLogger
import com.baijiahulian.maodou.MainApplication
import com.baijiahulian.maodou.course.resource.CourseManager
import com.baijiahulian.maodou.utils.FileUtils

class CleanService: CommonJobIntentService() {
    override fun onHandleWork(intent: Intent) {
        if (!needClean()) {
            return
        }
        val currentCourseName = intent.getBundleExtra("task_bundle").getString("current_course_name")
        FileLogger.debug("CleanService", "currentCourseName = $currentCourseName")
        val courseTime = CourseManager.getCourseDownloadTime()
        FileLogger.debug("CleanService", "courseTime = $courseTime")

        // Entries are split on "##" and then on ":". For example, "a:1##b:2" with current course
        // "a" gives "b" as the course to delete.
        val courseSplits = courseTime.split("##")
        var needDeleteCourse: String = ""
        if (!courseSplits.isNullOrEmpty()) {
            for (courseInfo in courseSplits) {
                val courseTimeInfo = courseInfo.split(":")
                // An entry with no ":" splits into one part and is skipped.
                if (!courseTimeInfo.isNullOrEmpty() && courseTimeInfo.size >= 2) {
                    if (!courseTimeInfo[0].equals(currentCourseName)) {
                        needDeleteCourse = courseTimeInfo[0]
                        FileLogger.debug("CleanService", "needDeleteCourse = ${courseTimeInfo[0]}")
                        break
                    }
                }
            }
            val path = CourseManager.getCoursePath(needDeleteCourse)
            // The folder is deleted and the course removed only when CourseManager returns a
            // non-blank path for the chosen name.
            if (!path.isNullOrBlank()) {
                FileLogger.debug("CleanService", "clean path = $path")
                FileUtils.delete(path)
                CourseManager.removeCourse(needDeleteCourse)
            }
        }


    }

    private fun checkSize(): Long {
        return FileUtils.getUsedSize(
            MainApplication.instance.filesDir
        )
    }

    // Clean once the files directory holds 80 MB or more
    private fun needClean(): Boolean {
        // 80 * 1024 * 1024 is 83,886,080 bytes.
        return checkSize() >= 80 * 1024 * 1024
    }
}
