/*
 * Shows the child's badges in a dialog. Once the view exists, the view model's getAchieveBadge
 * result is fetched and handed to the open showBadges, which passes the current value and a badge
 * list to the protected two-argument showBadges that builds the rows. Subclasses override the open
 * showBadges to narrow the list, and onOk to change what the button does before closing.
 */
package com.baijiahulian.maodou.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.baijiahulian.maodou.card.CardConstants
import com.baijiahulian.maodou.data.vo.AchieveBadgeData
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import com.baijiahulian.maodou.viewmodel.CardViewModel
import com.baijiahulian.tvmaodou.R
import com.ixtavan.ei.common.animation.addTo
import com.ixtavan.ei.common.animation.ioToMain
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.logging.FileLogger
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import me.jessyan.autosize.utils.AutoSizeUtils

/**
 * The badges (/dialog/BadgeDialogFragment): every badge from the badge view, lit up to the
 * child's level, with its name.
 */
open class BadgeDialogFragment : BaseDialogFragment<CardViewModel>() {

    override fun getViewModelFactory(): ViewModelProvider.Factory? = ViewModelFactoryHolder.getFactory()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_badge, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.badgeDialogOk).apply {
            setOnClickListenerWithEffect { onOk() }
            // The focus request is posted so it runs after the view is attached, leaving the OK
            // button focused when the dialog opens.
            post { requestFocus() }
        }
        // A failed fetch is only logged, so no badge rows are added while the OK button still
        // works.
        mViewModel.getAchieveBadge().ioToMain().subscribe({ showBadges(it) }, {
            FileLogger.error("BadgeDialogFragment", "getAchieveBadge error = [$it]")
        }).addTo(mDisposable)
    }

    protected open fun showBadges(data: AchieveBadgeData) {
        showBadges(data.currentAchieveValue, data.badgeList)
    }

    protected fun showBadges(current: Int, badges: List<AchieveBadgeData.Badge>) {
        val list = requireView().findViewById<LinearLayout>(R.id.badgeDialogList)
        // Clearing first makes a second call replace the rows instead of appending to them.
        list.removeAllViews()
        // 64dp is converted to pixels once and used as both width and height of every badge image.
        val size = AutoSizeUtils.dp2px(requireContext(), 64f)
        badges.forEach { badge ->
            list.addView(LinearLayout(requireContext()).apply {
                orientation = LinearLayout.VERTICAL
                addView(ImageView(context).apply {
                    // The picture depends on both the child's current value and this badge's
                    // achieveValue, so the same badge can show differently for different children.
                    setImageResource(CardConstants.getBadgeImageId(current, badge.achieveValue))
                }, LinearLayout.LayoutParams(size, size))
                addView(TextView(context).apply { text = badge.name })
            })
        }
    }

    /**
     * The default just closes; AchievementDialogFragment replaces this to report to the server
     * first.
     */
    protected open fun onOk() = dismiss()
}
