package com.baijiahulian.maodou.course.data

/** A session of the old package format: its content is all the picture book reads */
class LegacySession(val content: String = "") {
    fun content() = content
}
