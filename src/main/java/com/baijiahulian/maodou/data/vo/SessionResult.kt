package com.baijiahulian.maodou.data.vo

/** A session's result: the stars it earned, and the poem cards it gave */
class SessionResult(val starCount: Int = 0, val poemCards: List<PoemCard> = emptyList())
