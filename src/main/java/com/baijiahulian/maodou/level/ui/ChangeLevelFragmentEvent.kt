package com.baijiahulian.maodou.level.ui

import java.util.Date

/**
 * Asks SelectLevelActivity for another page: type 0 the birthday page, 1 the level list, 2 the
 * exclusive page (which saves the profile). It carries what the child has entered so far.
 */
class ChangeLevelFragmentEvent(val type: Int, val nikeName: String, val brithday: Date, val levelId: Int = 0)
