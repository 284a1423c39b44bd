package com.baijiahulian.maodou.data.vo

/**
 * The card screen's data: the badge level (0 to 5) with the progress to the next, the cards of
 * each poem group, and the poem the child is at.
 */
class AchieveInfoData(
    val achieveInfo: AchieveInfo = AchieveInfo(),
    val poemList: List<PoemCardGroup> = emptyList(),
    val curPoemId: String = ""
) {
    class AchieveInfo(
        val level: Int = 0,
        val progress: Int = 0,
        val currentValue: Int = 0,
        val targetValue: Int = 0
    )

    class PoemCardGroup(val poemCardList: List<PoemCard> = emptyList())
}
