package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName

/**
 * A file the backend took (/v1/pub/upload): where it is served now.
 */
data class Upload(
    @SerializedName("url")
    val url: String = ""
)
