package com.baijiahulian.maodou.course.data

/** A session of the old package format: its picture book's content */
class LegacySession(val content: String = "") {
    fun content() = content
}
