package com.baijiahulian.maodou.data.vo

import java.io.Serializable

/**
 * A course offer handed to the dialogs under "can_buy_bean": the course to claim and its page.
 */
class CanBuy(
    val id: Int = 0,
    val url: String = ""
) : Serializable
