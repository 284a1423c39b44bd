package com.baijiahulian.maodou.data.vo

/** A session's result: the stars it earned */
class SessionResult(val starCount: Int = 0)
