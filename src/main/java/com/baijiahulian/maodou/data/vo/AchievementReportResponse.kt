package com.baijiahulian.maodou.data.vo

import com.ixtavan.ei.common.http.HttpResponse
import com.google.gson.annotations.SerializedName

/**
 * Response for the achievement report.
 */
class AchievementReportResponse(
    @SerializedName("time") val time: Long = 0
) : HttpResponse<Any>()
