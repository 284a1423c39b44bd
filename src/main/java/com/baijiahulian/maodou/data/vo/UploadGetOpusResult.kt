package com.baijiahulian.maodou.data.vo

/** A new work's id */
class UploadGetOpusResult(val opusId: Int = 0)
