/*
 * Callback pair that reports success with a status and a go-next flag, or reports failure.
 */
package com.baijiahulian.maodou.course.question.interfaces

/**
 * 跳转接口
 */
interface LoopOpusInterface {

    fun onSuccess(status: Int, gotoNext: Boolean)

    fun onFailed()

}
