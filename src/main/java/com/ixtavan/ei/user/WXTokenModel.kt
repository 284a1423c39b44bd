package com.ixtavan.ei.user

import com.google.gson.annotations.SerializedName

/**
 * WeChat's OAuth access token for a signed-in user.
 */
class WXTokenModel {
    @SerializedName("access_token")
    var accessToken: String = ""

    @SerializedName("openid")
    var openId: String = ""
}
