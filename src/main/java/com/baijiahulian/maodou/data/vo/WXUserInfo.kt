/*
 * Holds the profile Gson reads from WeChat's user-info reply: each SerializedName maps WeChat's
 * lowercase key onto a camel-case property, and a key the reply lacks keeps the empty default.
 */
package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName

/**
 * A WeChat user's profile, as WeChat's user-info call returns it.
 */
class WXUserInfo {
    @SerializedName("openid")
    var openId: String = ""

    @SerializedName("unionid")
    var unionId: String = ""

    @SerializedName("nickname")
    var nickName: String = ""

    @SerializedName("country")
    var country: String = ""

    @SerializedName("province")
    var province: String = ""

    @SerializedName("city")
    var city: String = ""

    @SerializedName("headimgurl")
    var headImgUrl: String = ""
}
