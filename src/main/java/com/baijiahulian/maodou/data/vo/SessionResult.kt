package com.baijiahulian.maodou.data.vo

/** A session's result: the stars it earned */
class SessionResult(val starVal: Int = 0)
