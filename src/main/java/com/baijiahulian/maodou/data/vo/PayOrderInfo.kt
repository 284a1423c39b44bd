package com.baijiahulian.maodou.data.vo

import java.io.Serializable

/**
 * The pay parameters the pay page hands to buyCourse: the product with its prices, what the order
 * is made with, and the page callback that hears the result.
 */
class PayOrderInfo : Serializable {
    var productId: String = ""
    var productName: String = ""
    var price: Float = 0f
    var originalPrice: Float? = null
    var discount: String? = null
    var platform: String = ""
    var inviteUid: String = ""
    var payChannel: String = ""
    var activityId: String = ""
    var payCallBack: String = ""
}
