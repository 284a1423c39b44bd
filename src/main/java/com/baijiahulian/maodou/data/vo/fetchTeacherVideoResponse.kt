/*
 * Extends HttpResponse over a fetchTeacherVideo payload, adding a time field that defaults to
 * zero.
 */
package com.baijiahulian.maodou.data.vo

import com.ixtavan.ei.common.http.HttpResponse
import com.google.gson.annotations.SerializedName

data class fetchTeacherVideoResponse(
        @SerializedName("time")
        val time:Long=0L
):HttpResponse<fetchTeacherVideo>()
