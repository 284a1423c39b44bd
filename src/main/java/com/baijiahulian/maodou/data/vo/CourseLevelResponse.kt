package com.baijiahulian.maodou.data.vo

import com.ixtavan.ei.common.http.HttpResponse
import com.google.gson.annotations.SerializedName

/**
 * Response wrapper for course level data.
 */
data class CourseLevelResponse(
    @SerializedName("time") val time: Long = 0
) : HttpResponse<CourseLevelResult>()
