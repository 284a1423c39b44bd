package com.baijiahulian.maodou.data.vo

/** The purchase offers of the study report */
class ReportCanBuyInfo(val canBuyList: List<ReportCanBuy>? = null)
