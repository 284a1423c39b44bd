package com.baijiahulian.maodou.data.vo

/**
 * The code to scan to pay an order.
 */
class PayQRInfo(
    val qrUrl: String = ""
)
