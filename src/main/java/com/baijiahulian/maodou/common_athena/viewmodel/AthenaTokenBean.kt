/*
 * Serializable holder that Gson fills from the imToken key, defaulting to an empty string.
 */
package com.baijiahulian.maodou.common_athena.viewmodel

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class AthenaTokenBean(
    @SerializedName("imToken")
    val imToken: String = ""
) : Serializable
