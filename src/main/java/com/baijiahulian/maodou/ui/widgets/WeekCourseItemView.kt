/*
 * Shows one course tile. The layout is inflated into this frame at construction, and setCourseInfo
 * fills in the name and picks a state badge from the course's status and finished codes.
 */
package com.baijiahulian.maodou.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import com.baijiahulian.maodou.data.vo.CourseInfo
import com.baijiahulian.maodou.widget.FontTextView
import com.baijiahulian.tvmaodou.R

/**
 * One course of the week strip: its name, and its state (learnt, to learn, or locked).
 */
class WeekCourseItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.week_course_item_layout, this, true)
    }

    fun setCourseInfo(course: CourseInfo) {
        findViewById<FontTextView>(R.id.weekCourseName).text = course.name
        findViewById<ImageView>(R.id.weekCourseState).setImageResource(
            when {
                // Status is checked first, so any status other than 1 shows the lock whatever
                // finished says. For example, status 1 with finished 0 gives the learning badge,
                // and status 0 with finished 1 gives the lock.
                course.status != 1 -> R.drawable.home_badge_lock
                course.finished == 1 -> R.drawable.course_learn_finish
                else -> R.drawable.course_learning
            })
    }
}
