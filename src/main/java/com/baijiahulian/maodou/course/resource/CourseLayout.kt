package com.baijiahulian.maodou.course.resource

import java.io.Serializable

/**
 * One page layout of a video read-poem session, from course.json: from [startTime] (ms of the main
 * video) on, [layoutType] 1 is the full-width dialogue page and 2 the interactive one with the MV
 * ([mvState] 1: the MV plays; [source] its uuid, [playMode] 2 loops, 1 stops on the last frame).
 */
data class CourseLayout(
        val startTime: Long = 0,
        val layoutType: Int = 1,
        val mvState: Int = 0,
        val source: String = "",
        val playMode: Int = 0,
        val type: Int = 0
) : Serializable
