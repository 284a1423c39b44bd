package com.ixtavan.ei.common.http

import java.io.Serializable

/**
 * A pop-up that the backend asks the app to show with a reply: its picture, sound, button and
 * where it leads.
 */
class CommonPopWindow : Serializable {
    var imgUrl: String? = null
    var voiceUrl: String? = null
    var mediaUrl: String? = null
    var mediaType: Int = 0
    var entranceMode: String? = null
    var route: String? = null
    var url: String? = null
    var to: Int = 0
    var buttonText: String? = null
}
