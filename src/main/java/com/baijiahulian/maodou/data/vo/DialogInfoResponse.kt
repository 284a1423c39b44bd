/*
 * Wraps an HttpResponse carrying DialogInfo data and adds a JSON "time" field, defaulting to 0.
 */
package com.baijiahulian.maodou.data.vo

import com.ixtavan.ei.common.http.HttpResponse
import com.google.gson.annotations.SerializedName

data class DialogInfoResponse(
        @SerializedName("time")
        val time: Long = 0
) : HttpResponse<DialogInfo>()
