package com.baijiahulian.maodou.course.question.interfaces

import com.baijiahulian.maodou.course.resource.Question

/** What a video read-poem line asks of the screen that holds it */
interface IVideoReadPoemListener {
    fun startRecordVideo(question: Question)
    fun stopRecordVideo(delay: Long)
    fun reStartQuestion(errorUrl: String, timeStamp: Long, isError: Boolean)
    fun seekMainVideoTime(timeStamp: Long)
    fun getMainVideoPath(): String
}
