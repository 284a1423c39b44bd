package com.baijiahulian.maodou.data.vo

/** The state of a course's study report: at 0 the report's id is asked for */
class CourseProcess(val status: Int = 0)
