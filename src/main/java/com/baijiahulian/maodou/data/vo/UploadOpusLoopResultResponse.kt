/*
 * Wraps an UploadOpusLoopResult payload in HttpResponse and adds a Long "time" field, defaulting
 * to 0.
 */
package com.baijiahulian.maodou.data.vo

import com.ixtavan.ei.common.http.HttpResponse
import com.google.gson.annotations.SerializedName

data class UploadOpusLoopResultResponse(
    @SerializedName("time")
    val time: Long = 0
) : HttpResponse<UploadOpusLoopResult>()
