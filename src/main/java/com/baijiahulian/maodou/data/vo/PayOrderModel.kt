package com.baijiahulian.maodou.data.vo

/**
 * An order made for a product: its number, which the QR code and the state poll go by.
 */
class PayOrderModel(
    val orderNo: String = ""
)
