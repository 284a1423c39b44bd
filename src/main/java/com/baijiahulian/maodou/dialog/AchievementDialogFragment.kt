package com.baijiahulian.maodou.dialog

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.baijiahulian.maodou.data.vo.AchieveBadgeData
import com.baijiahulian.tvmaodou.R
import com.ixtavan.ei.common.animation.addTo
import com.ixtavan.ei.common.animation.ioToMain
import com.ixtavan.ei.common.logging.FileLogger

/**
 * The pop-box of a new badge (/dialog/AchievementDialog): the badge the child has reached; its
 * button tells the server the pop-box was seen (popBox/click) and closes.
 */
class AchievementDialogFragment : BadgeDialogFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.badgeDialogTitle).setText(R.string.achievement_dialog_title)
    }

    override fun showBadges(data: AchieveBadgeData) {
        showBadges(data.currentAchieveValue, data.badgeList.filter { it.achieveValue == data.currentAchieveValue })
    }

    override fun onOk() {
        mViewModel.achievementReport().ioToMain().subscribe({ dismiss() }, {
            FileLogger.error("AchievementDialogFragment", "achievementReport error = [$it]")
            dismiss()
        }).addTo(mDisposable)
    }
}
