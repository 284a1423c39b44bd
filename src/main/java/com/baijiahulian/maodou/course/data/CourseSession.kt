package com.baijiahulian.maodou.course.data

import com.baijiahulian.maodou.data.vo.CourseStatus

/** A session card: the course info's id and name, and its status from the server */
data class CourseSession(val id: String = "", val name: String = "", var status: CourseStatus? = null)
