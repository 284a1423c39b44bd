package com.baijiahulian.maodou.data.vo

/** The state of a work upload being polled */
class UploadOpusLoopResult(val status: Int = 0)
