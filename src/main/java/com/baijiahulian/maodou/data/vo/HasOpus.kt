package com.baijiahulian.maodou.data.vo

/** Whether the user has a work for the session */
class HasOpus(val hasOpus: Boolean = false)
