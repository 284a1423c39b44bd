package com.baijiahulian.maodou.data.vo

/** One purchase offer of the study report: its page, background picture and button text */
class ReportCanBuy(
    val id: Int = 0,
    val buyUrl: String = "",
    val bgUrl: String = "",
    val btnText: String = ""
)
