/*
 * Extends HttpResponse for a UserInfoData payload, adding a time field that defaults to zero.
 */
package com.baijiahulian.maodou.data.vo

import com.ixtavan.ei.common.http.HttpResponse
import com.google.gson.annotations.SerializedName

data class UserInfoResponse(
        @SerializedName("time")
        val time:Long=0L

) :HttpResponse<UserInfoData>()
