package com.baijiahulian.maodou.course.data

/**
 * What one speech evaluation gave: the text read, the server's request id and overall score, the
 * score shown, and the character positions read wrongly (errorIndexes) or to mark (wordIndexes).
 */
data class EvaluationResultModel(
    var evaText: String = "",
    var requestId: String = "",
    var overallScore: Int = 0,
    var score: Int = 0,
    var errorIndexes: MutableList<Int> = mutableListOf(),
    var wordIndexes: MutableList<Int> = mutableListOf()
)
