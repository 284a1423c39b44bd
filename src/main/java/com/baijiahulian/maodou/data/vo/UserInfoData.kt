package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName

/**
 * The child's profile, as the profile call returns it.
 */
class UserInfoData {
    @SerializedName("nickName")
    var nickName: String = ""

    @SerializedName("phone")
    var phone: String = ""

    /** The birth year and month (1-12); 0 when not given */
    @SerializedName("year")
    var year: Int = 0

    @SerializedName("month")
    var month: Int = 0

    /** The name of the course level chosen, empty when none */
    @SerializedName("levelName")
    var levelName: String = ""
}
