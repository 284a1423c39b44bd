/*
 * Wraps an HttpResponse carrying HomeInfo data and adds a JSON "time" field, defaulting to 0.
 */
package com.baijiahulian.maodou.data.vo

import com.ixtavan.ei.common.http.HttpResponse
import com.google.gson.annotations.SerializedName

data class HomeInfoResponse (
        @SerializedName("time")
        val time: Long = 0
) : HttpResponse<HomeInfo>()
