package com.baijiahulian.maodou.data.vo

/** What the session report returns */
class SessionReport(val stoneVal: Int = 0)
