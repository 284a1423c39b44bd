package com.baijiahulian.maodou.data.vo

import java.io.Serializable

/**
 * The home screen's entrances; customizeBean is the content the custom-course dialog lists, null
 * when there is none; magicStoneNumber is the child's count of magic stones.
 */
class HomeInfo(
    val customizeBean: ArrayList<CustomizeBean>? = null,
    val magicStoneNumber: Int = 0
)

/**
 * One offer of the custom-course dialog: its title and its picture.
 */
class CustomizeBean(
    val title: String = "",
    val imageUrl: String = ""
) : Serializable
