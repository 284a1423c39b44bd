package com.ixtavan.ei.user

import com.google.gson.annotations.SerializedName

/**
 * The reply to editing the child's profile: the account as it now stands.
 */
class UserEditResponseData {
    @SerializedName("userInfo")
    var userInfo: UserInfo = UserInfo()

    @SerializedName("wxTokenModel")
    var wxTokenModel: WXTokenModel? = null

    @SerializedName("extInfo")
    var extInfo: Map<String, Any>? = null
}
