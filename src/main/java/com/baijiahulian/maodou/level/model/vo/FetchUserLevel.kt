package com.baijiahulian.maodou.level.model.vo

import com.baijiahulian.maodou.level.ui.LevelItem
import com.google.gson.annotations.SerializedName

/**
 * The course levels to choose from, and the child's age in months that they are offered for.
 */
class FetchUserLevel {
    @SerializedName("userLevelList")
    var userLevelList: List<LevelItem> = listOf()

    @SerializedName("diffMonth")
    var diffMonth: Int = 0
}
