package com.baijiahulian.maodou.data.vo

/** A course's study report; isNeedPop: the reply's pop-up (w) is to show before the report */
class LearnReport(val courseId: Int = 0, val isNeedPop: Boolean = false)
