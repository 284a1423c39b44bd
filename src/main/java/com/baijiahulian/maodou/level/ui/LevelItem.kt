package com.baijiahulian.maodou.level.ui

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One course level on the level choice: its picture, name and description, and whether it is chosen.
 */
class LevelItem : Serializable {
    @SerializedName("level")
    var level: Int = 0

    @SerializedName("name")
    var name: String = ""

    @SerializedName("content")
    var content: String = ""

    @SerializedName("imageUrl")
    var imageUrl: String = ""

    var isSelected: Boolean = false
}
