/*
 * Shows course sessions as cards in a RecyclerView, where each card's background, title, stars and
 * lock icon come from the session and its optional status. setData replaces the list, and
 * updateSessionStatus later fills in each session's status through CourseSessionUtil. Both redraw
 * every row, so statuses can arrive after the list does. The click handler reads back the lock
 * icon visibility set during binding. It either shows a toast or forwards the tap to
 * onItemClickListener with the bound position and session.
 */
package com.baijiahulian.maodou.course

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.ei.common.animation.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.logging.DisplayUtil
import com.ixtavan.ei.common.logging.FileLogger
import com.baijiahulian.maodou.R.id as ViewIds
import com.baijiahulian.maodou.course.data.CourseSession
import com.baijiahulian.maodou.data.vo.CourseStatus
import com.baijiahulian.maodou.ui.interfaces.OnItemClickListener
import com.baijiahulian.maodou.view.StarView
import com.baijiahulian.maodou.widget.FontTextView
import com.baijiahulian.tvmaodou.R
import com.growingio.android.sdk.collection.GrowingIO

/**
 * courseName is used only as the prefix of the GrowingIO view content for each card.
 */
class CourseAdapter(val courseName: String) :
    RecyclerView.Adapter<CourseAdapter.ViewHolder>() {

    /**
     * The list itself is replaced only by setData, while updateSessionStatus changes the session
     * objects inside it in place.
     */
    internal var courseList: MutableList<CourseSession> = mutableListOf()

    internal var onItemClickListener: OnItemClickListener? = null

    /**
     * Keys are session ids as strings. Ids "8", "9" and "10" share one drawable, and any id not
     * listed falls back to course_country_culture_bg when binding.
     */
    private var backgroundMap = hashMapOf(
        "2" to R.drawable.course_character_bg,
        "13" to R.drawable.course_country_culture_bg,
        "3" to R.drawable.course_course_adventure_bg,
        "14" to R.drawable.course_exercise_express_bg,
        "4" to R.drawable.course_listen_sing_bg,
        "11" to R.drawable.course_look_animation_bg,
        "7" to R.drawable.course_picture_book_bg,
        "1" to R.drawable.course_poem_bg,
        "5" to R.drawable.course_poem_classs_bg,
        "6" to R.drawable.course_read_poem_bg,
        "15" to R.drawable.course_samll_stage_bg,
        "12" to R.drawable.course_speak_open_bg,
        "8" to R.drawable.course_study_report_bg,
        "16" to R.drawable.course_play_one_play_bg,
        "9" to R.drawable.course_study_report_bg,
        "10" to R.drawable.course_study_report_bg,
    )

    /**
     * Clearing and copying keeps the adapter's own list, so later adds or removals on the caller's
     * list do not reach it.
     */
    fun setData(courseList: List<CourseSession>) {
        this.courseList.clear()
        this.courseList.addAll(courseList)
        notifyDataSetChanged()
    }

    /**
     * Statuses are written onto the sessions already held in courseList before every row is
     * rebound.
     */
    fun updateSessionStatus(courseStatusMap: Map<String, CourseStatus>) {
        CourseSessionUtil.updateSessionStatus(courseList, courseStatusMap)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.course_item, parent, false)
        )
    }

    override fun getItemCount() = courseList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A position past the end yields a blank CourseSession instead of throwing.
        val courseSession = getCourseByPosition(position)
        val rootLayout = holder.itemView.findViewById<FrameLayout>(ViewIds.rootLayout)

        // For example, id "7" gives course_picture_book_bg, while an id such as "20" with no entry
        // gives the fallback.
        val backgroundImageViewResource: Int =
            backgroundMap[courseSession.id] ?: R.drawable.course_country_culture_bg
        rootLayout.setBackgroundResource(backgroundImageViewResource)

        // A status name that is null or blank, for example "", falls back to the session's own
        // name. Otherwise the status name is shown.
        holder.itemView.findViewById<FontTextView>(ViewIds.titleText).text =
            if (courseSession.status?.name.isNullOrBlank()) {
                courseSession.name
            } else {
                courseSession.status?.name
            }
        // Tags the card for GrowingIO with the text "<courseName>_<session name>".
        GrowingIO.setViewContent(
            holder.itemView.findViewById<FrameLayout>(ViewIds.rootLayout),
            "${courseName}_${courseSession.name}"
        )
        holder.itemView.findViewById<FrameLayout>(ViewIds.rootLayout).setOnClickListenerWithoutEffect {
            val lockImageView = holder.itemView.findViewById<ImageView>(ViewIds.lockImageView)
            // Lock icon visibility, set during bind from lockState (shown with no status), decides whether a tap opens
            // the session or only shows the lock tip. A locked card stays clickable, so it tells
            // again on the next tap.
            if (lockImageView.visibility == View.VISIBLE) {
                DisplayUtil.showToastById(R.string.course_lock_tips)
                return@setOnClickListenerWithoutEffect
            }
            // Turning off clicks on the card before forwarding keeps further taps on it from being
            // handled while the session opens.
            holder.itemView.findViewById<FrameLayout>(ViewIds.rootLayout).isClickable = false
            // Passes the position captured at bind time, together with the session at that index
            // in courseList.
            onItemClickListener?.onItemClick(
                holder.itemView.findViewById<FrameLayout>(ViewIds.rootLayout),
                position,
                courseList[position]
            )
        }
        // A session without status shows zero stars and the lock, so a tap only shows the lock
        // tip.
        if (courseSession.status == null) {
            holder.itemView.findViewById<StarView>(ViewIds.startView).setStarLightNumber(0)
            holder.itemView.findViewById<ImageView>(ViewIds.lockImageView).visibility = View.VISIBLE
        }
        // Stars come from starVal. The lock is hidden only when lockState is exactly 1, and any
        // other value shows it.
        courseSession.status?.let {
            holder.itemView.findViewById<StarView>(ViewIds.startView).setStarLightNumber(it.starVal)
            FileLogger.debug(
                TAG,
                "it.starVal:${it.starVal} it.name:${it.name}"
            )
            val lockImageView = holder.itemView.findViewById<ImageView>(ViewIds.lockImageView)
            if (it.lockState == 1) {
                lockImageView.visibility = View.GONE
            } else {
                lockImageView.visibility = View.VISIBLE
            }
        }
    }

    private fun getCourseByPosition(position: Int): CourseSession {
        if (position >= courseList.size) {
            return CourseSession()
        }
        return courseList[position]
    }

    class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.onItemClickListener = listener
    }

    companion object {
        private const val TAG = "CourseAdapter"
    }
}
