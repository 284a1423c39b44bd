package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName

/**
 * One page of the child's works, newest first; hasMore when a next page exists.
 */
data class Works(
    @SerializedName("list")
    val list: List<Work> = emptyList(),
    @SerializedName("hasMore")
    val hasMore: Boolean = false
)

/**
 * One work: the video with the child's audio apart (videoUrl, audioUrl) or mixed into one
 * (opusVideoMix), and what a share shows.
 */
data class Work(
    @SerializedName("title") val title: String = "",
    @SerializedName("videoUrl") val videoUrl: String = "",
    @SerializedName("audioUrl") val audioUrl: String = "",
    @SerializedName("opusVideoMix") val opusVideoMix: String = "",
    @SerializedName("shareTitle") val shareTitle: String = "",
    @SerializedName("shareDesc") val shareDesc: String = "",
    @SerializedName("shareImageUrl") val shareImageUrl: String = "",
    @SerializedName("shareLink") val shareLink: String = ""
)
