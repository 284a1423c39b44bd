/*
 * Shows HomeCourseLevel entries as titled rows and highlights the row whose level equals the
 * current course level. setData replaces both the list and the current level, then rebinds every
 * row. bindItem styles each row by that comparison. It also wires a click that passes the row
 * view, position and course to the listener, if one is set.
 */
package com.baijiahulian.maodou.introduction

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.ei.common.animation.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.logging.FileLogger
import com.baijiahulian.maodou.data.vo.HomeCourseLevel
import com.baijiahulian.maodou.ui.interfaces.OnItemClickListener
import com.baijiahulian.maodou.utils.dp2px
import com.baijiahulian.maodou.widget.FontTextView
import com.baijiahulian.tvmaodou.R
import kotlinx.android.synthetic.main.course_info_item.view.*

class CourseInfoAdapter : RecyclerView.Adapter<CourseInfoAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


    // Compared with HomeCourseLevel.level in bindItem; it stays 0 until setData supplies a value.
    private var curCourseLevel = 0
    private var onItemClickListener: OnItemClickListener? = null
    // setData copies entries in, so adding or removing items in the caller's list later does not
    // change this one.
    private val courseList = mutableListOf<HomeCourseLevel>()
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        bindItem(holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return inflateViewHolder(parent, viewType)
    }

    private fun inflateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.course_info_item, parent, false)
        return ViewHolder(view)
    }

    private fun bindItem(holder: ViewHolder, position: Int) {
        val course = courseList[position]
        holder.itemView.findViewById<FontTextView>(R.id.courseLevelTitle)
            .text = course.name
        FileLogger.debug("dev", "courseLevel: ${course.level}")
        FileLogger.debug("dev", "curCourseLevel: $curCourseLevel")
        // The current level is highlighted with a larger, white title
        if (course.level == curCourseLevel) {
            holder.itemView.levelSelectedImage.isSelected = true
            // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so dp2px converts the size to pixels first:
            // 22dp for the current level, 18dp for the others.
            holder.itemView.courseLevelTitle.setTextSize(0, dp2px(22f).toFloat())
            holder.itemView.courseLevelTitle.setTextColor(holder.itemView.courseLevelTitle.context.resources.getColor(R.color.white))
        } else {
            holder.itemView.levelSelectedImage.isSelected = false
            holder.itemView.courseLevelTitle.setTextSize(0, dp2px(18f).toFloat())
            holder.itemView.courseLevelTitle.setTextColor(holder.itemView.courseLevelTitle.context.resources.getColor(R.color.color_FF9A05))
        }
        // The position is captured at bind time; setData's full refresh rebinds every row, so each
        // row gets its new position when the list is replaced.
        holder.itemView.setOnClickListenerWithoutEffect {
            onItemClickListener?.onItemClick(holder.itemView, position, course)
        }
    }

    override fun getItemCount(): Int {
        return courseList.size
    }

    // Both fields change before notifyDataSetChanged, so the rebound rows compare the new list
    // against the new level.
    fun setData(curCourseLevel: Int, courseList: List<HomeCourseLevel>) {
        this.curCourseLevel = curCourseLevel
        this.courseList.clear()
        this.courseList.addAll(courseList)
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        onItemClickListener = listener
    }
}
