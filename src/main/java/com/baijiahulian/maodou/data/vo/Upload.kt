package com.baijiahulian.maodou.data.vo

/** A file uploaded through pub/upload: where it is served */
class Upload(val url: String = "")
