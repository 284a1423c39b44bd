package com.baijiahulian.maodou.data.vo

import java.io.Serializable

/**
 * One week of the home map: its title, its dates and its courses in order.
 */
class WeekInfo : Serializable {
    var id: Int = 0
    var title: String = ""
    var time: String = ""
    var courses: List<CourseInfo> = ArrayList()
}
