package com.baijiahulian.maodou.course.question.interfaces

/**
 * 上传监听
 */
interface IUploadListener {
    // 上传文件
    fun uploadFile()

    // OSS 上传 id
    fun getOssUploadId(): Int
}
