package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName

/**
 * The new work's id (/v2/opus/post), which names its files in OSS.
 */
data class UploadGetOpusResult(
    @SerializedName("opusId")
    val opusId: Int = 0
)
