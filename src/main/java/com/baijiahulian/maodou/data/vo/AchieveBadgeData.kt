package com.baijiahulian.maodou.data.vo

/**
 * The badge view: the child's badge level and every badge with the level it stands for.
 */
class AchieveBadgeData(
    val currentAchieveValue: Int = 0,
    val badgeList: List<Badge> = emptyList()
) {
    class Badge(val achieveValue: Int = 0, val name: String = "")
}
