/*
 * Wraps a SessionReport payload in HttpResponse and adds a Long "time" field from the JSON.
 */
package com.baijiahulian.maodou.data.vo

import com.ixtavan.ei.common.http.HttpResponse
import com.google.gson.annotations.SerializedName

data class SessionReportResponse(
    @SerializedName("time")
    val time: Long = 0

) : HttpResponse<SessionReport>()
