package com.baijiahulian.maodou.data.vo

/** What the web report shares to WeChat */
data class ShareInfo(val desc: String, val imgUrl: String, val link: String, val title: String)
