package com.baijiahulian.maodou.course.data

/** A poem's timed lines from the course package's JSON: each line's start in seconds and its text */
data class LrcModel(val lines: List<Line> = emptyList()) {
    data class Line(val startTime: Double = 0.0, val text: String = "")
}
