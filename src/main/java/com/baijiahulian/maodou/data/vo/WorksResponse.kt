/*
 * Extends HttpResponse over a Works payload with an extra time field, zero by default.
 */
package com.baijiahulian.maodou.data.vo

import com.ixtavan.ei.common.http.HttpResponse
import com.google.gson.annotations.SerializedName

data class WorksResponse(
        @SerializedName("time")
        val time:Long=0
):HttpResponse<Works>()
