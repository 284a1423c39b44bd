package com.baijiahulian.maodou.data.vo

import java.io.Serializable

/**
 * A course on the home map. id -1 marks a divider row (index: the week it follows), -2 and -3 the
 * rows that go a level up or down. status 1: unlocked; finished 1: learnt; purchaseType 0: to buy,
 * 1: a trial course.
 */
class CourseInfo : Serializable {
    var id: Int = 0
    var index: Int = 0
    var name: String = ""
    var imageUrl: String? = null
    var placeholderImage: String? = null
    var status: Int = 0
    var finished: Int = 0
    var purchaseType: Int = 0
    var weekId: Int = 0
    var weekType: Int = 0
    var version: Long = 0
    var url: String = ""
}
