package com.ixtavan.ei.user

import com.google.gson.annotations.SerializedName

/**
 * A QR code for signing in on the TV: the phone app scans [url], and the TV asks after [uuid].
 */
class TVQRLoginInfo {
    @SerializedName("uuid")
    var uuid: String = ""

    @SerializedName("url")
    var url: String = ""
}
