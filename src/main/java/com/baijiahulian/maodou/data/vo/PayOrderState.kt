package com.baijiahulian.maodou.data.vo

/**
 * An order's state, in the numbers the pay page's payFinished takes: 1 waiting, 2 paid, 3 and 4
 * failed.
 */
class PayOrderState(
    val state: Int = 1
)
