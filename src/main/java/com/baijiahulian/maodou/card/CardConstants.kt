/*
 * Maps achievement values to badge drawables, each in an obtained or a not-obtained form.
 */
package com.baijiahulian.maodou.card

import com.baijiahulian.tvmaodou.R

/**
 * 学员名片 常量
 */
class CardConstants {
    companion object {

        /**
         * The badge counts as obtained once the current value reaches the item's value. For
         * example, current 3 with item 4 gives the not-obtained drawable for 4. Item values 0 to 5
         * each have their own pair, and any other value falls back to the pair for 0.
         */
        fun getBadgeImageId(currentAchieveValue: Int, itemAchieveValue: Int): Int {
            val getBadge = if (currentAchieveValue >= itemAchieveValue) true else false
            return when (itemAchieveValue) {
                0 -> if (getBadge) R.drawable.badge_tongsheng_obtain else R.drawable.badge_tongsheng_not_obtain
                1 -> if (getBadge) R.drawable.badge_xiucai_obtain else R.drawable.badge_xiucai_not_obtain
                2 -> if (getBadge) R.drawable.badge_juren_obtain else R.drawable.badge_juren_not_obtain
                3 -> if (getBadge) R.drawable.badge_gongshi_obtain else R.drawable.badge_gongshi_not_obtain
                4 -> if (getBadge) R.drawable.badge_jinshi_obtain else R.drawable.badge_jinshi_not_obtain
                5 -> if (getBadge) R.drawable.badge_zhuangyuan_obtain else R.drawable.badge_zhuangyuan_not_obtain
                else -> if (getBadge) R.drawable.badge_tongsheng_obtain else R.drawable.badge_tongsheng_not_obtain
            }
        }
    }
}
