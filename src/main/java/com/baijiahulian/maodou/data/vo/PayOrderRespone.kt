/*
 * Wraps an HttpResponse carrying PayOrderModel data and adds a JSON "time" field, here an Int
 * defaulting to 0.
 */
package com.baijiahulian.maodou.data.vo

import com.ixtavan.ei.common.http.HttpResponse
import com.google.gson.annotations.SerializedName

data class PayOrderRespone (
        @SerializedName("time")
        val time: Int = 0
) : HttpResponse<PayOrderModel>()
