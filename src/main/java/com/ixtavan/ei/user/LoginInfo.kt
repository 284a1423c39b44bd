package com.ixtavan.ei.user

import com.google.gson.annotations.SerializedName

/**
 * The reply to a sign-in: the account it signed in to.
 */
class LoginInfo : LoginResult() {
    @SerializedName("userInfo")
    var userInfo: UserInfo = UserInfo()
}
