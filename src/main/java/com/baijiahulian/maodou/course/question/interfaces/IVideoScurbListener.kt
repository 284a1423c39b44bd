package com.baijiahulian.maodou.course.question.interfaces

/** Hears the child scrub the session's video, the position in ms */
interface IVideoScurbListener {
    fun onScrubStart(position: Int)
    fun onScrubMove(position: Int)
    fun onScrubStop(position: Int)
}
