package com.baijiahulian.maodou.data.vo

/** A work uploaded: the request to poll */
class UploadOpusResult(val requestId: String = "")
