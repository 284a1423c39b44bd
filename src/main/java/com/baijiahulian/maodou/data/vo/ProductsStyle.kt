package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName

/**
 * How a product's row looks: its sub-title, and 1 when the row hides its badge icon.
 */
data class ProductsStyle(
    @SerializedName("hideIcon") val hideIcon: Int = 0,
    @SerializedName("subName") val subName: String? = null
)
