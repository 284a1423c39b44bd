package com.baijiahulian.maodou.level.ui

import java.util.Date

/**
 * The child has chosen the level [levelId] on the level list.
 */
class ChangeLevelEvent(val levelId: Int, val nikeName: String, val brithday: Date)
