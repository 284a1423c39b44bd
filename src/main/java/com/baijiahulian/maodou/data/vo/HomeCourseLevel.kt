package com.baijiahulian.maodou.data.vo

import java.io.Serializable

/**
 * A course level: its number (level), name, the two lines and description that introduce it, and
 * its pictures.
 */
class HomeCourseLevel : Serializable {
    var id: Int = 0
    var level: Int = 0
    var name: String = ""
    var contents: List<String> = ArrayList()
    var description: String = ""
    var backgroundUrl: String? = null
    var selectIconUrl: String? = null
    var isSelected: Boolean = false
}
