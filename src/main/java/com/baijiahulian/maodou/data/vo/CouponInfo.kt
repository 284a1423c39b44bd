package com.baijiahulian.maodou.data.vo

/** A coupon the study report offers: its amount and whether it is taken (status 1) */
class CouponInfo(val status: Int = 0, val money: Int = 0)
