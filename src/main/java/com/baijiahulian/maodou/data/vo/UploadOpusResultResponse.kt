package com.baijiahulian.maodou.data.vo

import com.ixtavan.ei.common.http.HttpResponse
import com.google.gson.annotations.SerializedName

/**
 * 作品上传结果返回Response
 */
data class UploadOpusResultResponse(
    @SerializedName("time")
    val time: Long = 0
) : HttpResponse<UploadOpusResult>()
