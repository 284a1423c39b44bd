package com.baijiahulian.maodou.data.vo

/**
 * Where the pay page's files are served, and their version.
 */
class PaySourceModel(
    val url: String = "",
    val version: String = ""
)
