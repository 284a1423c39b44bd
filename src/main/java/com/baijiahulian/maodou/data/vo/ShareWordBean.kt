/*
 * Carries a share ID and share text from Gson; the nullable ID defaults to -1.
 */
package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName

class ShareWordBean(
    /**
     * shareId
     */
    @SerializedName("shareId")
    val shareId:Int?=-1,

    /**
     * 分享文案
     */
    @SerializedName("shareCopyWriting")
    val shareCopyWriting:String=""
)
