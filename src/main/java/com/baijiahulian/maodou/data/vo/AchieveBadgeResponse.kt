package com.baijiahulian.maodou.data.vo

import com.ixtavan.ei.common.http.HttpResponse
import com.google.gson.annotations.SerializedName

/**
 * Response wrapper for achievement badge info.
 */
data class AchieveBadgeResponse(
    @SerializedName("time") val time: Long = 0
) : HttpResponse<AchieveBadgeData>()
