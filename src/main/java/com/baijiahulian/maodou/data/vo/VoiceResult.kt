package com.baijiahulian.maodou.data.vo

import com.ixtavan.lib.response.WordInfosItem

/** The evaluation of one reading as the question keeps it: request id, overall score and each word's result */
data class VoiceResult(
    var requestId: String = "",
    var overallScore: Int = 0,
    var wordInfos: List<WordInfosItem> = emptyList()
)
