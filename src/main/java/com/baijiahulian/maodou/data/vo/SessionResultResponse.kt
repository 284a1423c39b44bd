/*
 * Wraps a SessionResult payload in HttpResponse and adds a Gson-mapped Long "time" field.
 */
package com.baijiahulian.maodou.data.vo

import com.ixtavan.ei.common.http.HttpResponse
import com.google.gson.annotations.SerializedName

data class SessionResultResponse(
    @SerializedName("time")
    val time: Long = 0
) : HttpResponse<SessionResult>()
