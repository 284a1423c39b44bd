package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName

/**
 * A product the TV pay screen offers: its name and its price in cents.
 */
data class ProductInfo(
    @SerializedName("name") val name: String? = null,
    @SerializedName("price") val price: Int = 0
)
