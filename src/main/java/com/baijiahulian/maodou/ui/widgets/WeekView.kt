/*
 * Inflates week_layout into this ConstraintLayout when constructed, then fills the title, time
 * text and course group from a WeekInfo. Child views are found by id lazily, on first use after
 * inflation.
 */
package com.baijiahulian.maodou.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.baijiahulian.maodou.data.vo.WeekInfo
import com.baijiahulian.maodou.widget.FontTextView
import com.baijiahulian.tvmaodou.R
import me.jessyan.autosize.utils.AutoSizeUtils

class WeekView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    var drawablePadding = AutoSizeUtils.dp2px(context, 4f)

    /**
     * This block runs before the lazy delegates below are created, so initView must not read those
     * views.
     */
    init {
        initView()
    }

    val weekGroupView by lazy { findViewById<WeekGroupView>(R.id.weekGroup) }
    val weekTime by lazy { findViewById<FontTextView>(R.id.weekTime) }
    val weekTitle by lazy { findViewById<FontTextView>(R.id.weekTitle) }
    private val maoDouImageView by lazy { findViewById<android.widget.ImageView>(R.id.maoDouImageView) }

    /** Shows [week]: its title, its dates and its courses */
    fun setWeekInfo(week: WeekInfo) {
        weekTitle.text = week.title
        weekTime.text = week.time
        weekGroupView.setCourseList(week.courses)
    }

    private fun initView() {
        // Passing true attaches the inflated children directly to this view.
        LayoutInflater.from(context).inflate(R.layout.week_layout, this, true)
        // Lets child views draw outside this view's bounds.
        clipChildren = false
    }

    companion object {
    }
}
