package com.baijiahulian.maodou.data.vo

/** A course's study report */
class LearnReport(val courseId: Int = 0)
