package com.baijiahulian.maodou.data.vo

/** The state of a work upload being polled, and the poem cards it gave */
class UploadOpusLoopResult(val status: Int = 0, val cardList: List<PoemCard> = emptyList())
