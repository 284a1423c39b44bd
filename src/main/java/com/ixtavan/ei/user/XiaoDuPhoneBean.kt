package com.ixtavan.ei.user

import com.google.gson.annotations.SerializedName

/**
 * The phone number the voice assistant's account holds.
 */
class XiaoDuPhoneBean {
    @SerializedName("phone")
    var phone: String = ""
}
