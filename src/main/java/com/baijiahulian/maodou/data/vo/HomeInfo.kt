package com.baijiahulian.maodou.data.vo

/**
 * The home screen's entrances; customizeBean is the content the custom-course dialog lists, null
 * when there is none.
 */
class HomeInfo(
    val customizeBean: List<Any>? = null
)
