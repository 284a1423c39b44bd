package com.baijiahulian.maodou.course.question.interfaces

/** The session's teacher video, as a question drives it */
interface IQuestionVideoAction {
    fun startPlay()
    fun stopPlay()
    fun seekTo(position: Int)
    fun useController(use: Boolean)
    fun getCurrentPosition(): Long
    fun hideLock()
}
