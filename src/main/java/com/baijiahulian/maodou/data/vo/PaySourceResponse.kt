/*
 * Wraps a PaySourceModel payload in HttpResponse; Gson maps "time" onto an Int.
 */
package com.baijiahulian.maodou.data.vo

import com.ixtavan.ei.common.http.HttpResponse
import com.google.gson.annotations.SerializedName

data class PaySourceResponse(
    @SerializedName("time")
    val time: Int = 0

    ) : HttpResponse<PaySourceModel>()
