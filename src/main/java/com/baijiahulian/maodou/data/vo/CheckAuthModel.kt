package com.baijiahulian.maodou.data.vo

/** The OTT play licence of a content */
class CheckAuthModel(val status: Int = 0)
