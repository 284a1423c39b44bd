package com.baijiahulian.maodou.course.data

/**
 * A course package: its course id, the zip's address, the zip's local path, the name it is kept
 * under (AppGlobals2.courseTitle) and its version.
 */
data class CourseBaseInfo(val courseId: Int, val courseUrl: String, val coursePath: String, val name: String, val courseVersion: Long)
