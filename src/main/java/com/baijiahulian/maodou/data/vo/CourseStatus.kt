package com.baijiahulian.maodou.data.vo

/**
 * A session card's state from verifySession: its type (1 = a lesson), whether it is finished,
 * its lock (1 = open), its stars, its title, the position of the last opened session and the ids
 * of its sessions.
 */
data class CourseStatus(
        var isFinished: Boolean = false,
        var lockState: Int = 0,
        var starVal: Int = 0,
        var name: String = "",
        var type: Int = 0,
        var sessionPosition: Int = -1,
        var sessionIds: MutableList<Int> = ArrayList()
)
