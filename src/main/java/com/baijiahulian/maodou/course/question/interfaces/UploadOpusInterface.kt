/*
 * Callback for an upload: success passes a request id string, while failure passes nothing.
 */
package com.baijiahulian.maodou.course.question.interfaces

interface UploadOpusInterface {
    fun onSuccess(requestId: String)
    fun onFailed()
}
