package com.ixtavan.ei.user

import com.google.gson.annotations.SerializedName

/**
 * Where a TV sign-in QR code stands. Once confirmed it carries the session token and the account.
 */
class TVQRLoginStateInfo {
    companion object {
        const val WAITING = 0
        const val SCANNED = 1
        const val CONFIRMED = 2
        const val EXPIRED = 3
    }

    @SerializedName("status")
    var status: Int = WAITING

    @SerializedName("token")
    var token: String = ""

    @SerializedName("userInfo")
    var userInfo: UserInfo? = null
}
