package com.baijiahulian.maodou.data.vo

/** The OTT play licence of a content: "pass" when it may play */
class CheckAuthModel(val result: String = "")
