/*
 * Shows a list of course sessions as cards, each with a type background, a title, a star count and
 * a lock icon, and reports clicks on unlocked cards. setData replaces the held list.
 * updateSessionStatus merges statuses into that list through CourseSessionUtil. Both rebind every
 * row, and onBindViewHolder then turns each session's status into stars and lock visibility. The
 * click handler reads the lock from that visibility, so it depends on bind having run first. A
 * subject of "mei_flower" swaps in alternate card and lock art.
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
import com.ixtavan.ei.common.widget.TVFocusItemFrameLayout
import com.baijiahulian.maodou.ResourceIds
import com.baijiahulian.maodou.course.data.CourseSession
import com.baijiahulian.maodou.data.vo.CourseStatus
import com.baijiahulian.maodou.ui.interfaces.OnItemClickListener
import com.baijiahulian.maodou.view.StarView
import com.baijiahulian.maodou.widget.FontTextView
import com.baijiahulian.tvmaodou.R
import com.growingio.android.sdk.collection.GrowingIO
import me.jessyan.autosize.utils.AutoSizeUtils

/**
 * courseName becomes the prefix of each card's analytics content, and subject only selects the
 * alternate art when it equals "mei_flower".
 */
class MaodouLovePoemCourseAdapter(
    val courseName: String,
    val subject: String?
) : RecyclerView.Adapter<MaodouLovePoemCourseAdapter.ViewHolder>() {

    companion object {
        private const val TAG = "MaodouLovePoemCourseAdapter"
    }

    /**
     * Owned by the adapter: setData copies the caller's items in, so later changes to the caller's
     * list are not seen until setData is called again.
     */
    private val courseList: ArrayList<CourseSession> = arrayListOf()

    // Module id -> background drawable of the course type image
    private val backgroundMap: HashMap<String, Int> = hashMapOf(
        "2" to R.drawable.maodou_course_character_bg,
        "13" to R.drawable.maodou_course_country_culture_bg,
        "3" to R.drawable.maodou_course_course_adventure_bg,
        "14" to R.drawable.maodou_course_exercise_express_bg,
        "4" to R.drawable.maodou_course_listen_sing_bg,
        "11" to R.drawable.maodou_course_look_animation_bg,
        "7" to R.drawable.maodou_course_picture_book_bg,
        "1" to R.drawable.maodou_course_poem_bg,
        "5" to R.drawable.maodou_course_poem_classs_bg,
        "6" to R.drawable.maodou_course_read_poem_bg,
        "15" to R.drawable.maodou_course_samll_stage_bg,
        "12" to R.drawable.maodou_course_speak_open_bg,
        "8" to R.drawable.maodou_course_study_report_bg,
        "16" to R.drawable.maodou_course_play_one_play_bg,
        "9" to R.drawable.maodou_course_study_report_bg,
        "10" to R.drawable.maodou_course_study_report_bg,
        "17" to R.drawable.maodou_course_mo_er_duo
    )
    /**
     * Stays null until setOnItemClickListener is called, and while null, clicks on unlocked cards
     * do nothing because of the safe call.
     */
    private var onItemClickListener: OnItemClickListener? = null

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.course_item_maodou_love_poem, parent, false
        )
        return ViewHolder(view)
    }

    /**
     * Clears before adding, so an empty input leaves zero rows, and the full notify rebinds every
     * visible card.
     */
    fun setData(courseList: List<CourseSession>) {
        this.courseList.clear()
        this.courseList.addAll(courseList)
        this.notifyDataSetChanged()
    }

    /**
     * Statuses are applied to the sessions already held in courseList, then every row rebinds so
     * the stars and the lock pick up the new values.
     */
    fun updateSessionStatus(courseStatusMap: Map<String, CourseStatus>) {
        CourseSessionUtil.updateSessionStatus(courseList, courseStatusMap)
        this.notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return courseList.size
    }

    /**
     * A position past the end yields a new default CourseSession instead of throwing, so bind
     * always has a session to draw.
     */
    private fun getCourseByPosition(position: Int): CourseSession {
        if (position >= courseList.size) {
            return CourseSession()
        }
        return courseList[position]
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // Only this subject changes the card background and lock image, and it resizes the lock to
        // 48dp square with a 5dp top margin, converted to pixels through AutoSizeUtils.
        if (subject != null && subject == "mei_flower") {
            holder.itemView.findViewById<ImageView>(ResourceIds.ViewIds.courseItemBgImageView)
                .setImageResource(R.drawable.course_item_maodou_love_poem_bg_mei_flower)
            var lockImageView =
                holder.itemView.findViewById<ImageView>(ResourceIds.ViewIds.lockImageView)
            var lockImageViewLayoutParams =
                lockImageView.layoutParams as FrameLayout.LayoutParams

            lockImageViewLayoutParams.width =
                AutoSizeUtils.dp2px(holder.itemView.context, 48f)
            lockImageViewLayoutParams.height =
                AutoSizeUtils.dp2px(holder.itemView.context, 48f)
            lockImageViewLayoutParams.topMargin =
                AutoSizeUtils.dp2px(holder.itemView.context, 5f)
            holder.itemView.findViewById<ImageView>(ResourceIds.ViewIds.lockImageView)
                .layoutParams = lockImageViewLayoutParams
            holder.itemView.findViewById<ImageView>(ResourceIds.ViewIds.lockImageView)
                .setImageResource(R.drawable.course_item_maodou_love_poem_lock_mei_flower)
        }

        val courseSession = getCourseByPosition(position)
        val typeImageView =
            holder.itemView.findViewById<ImageView>(ResourceIds.ViewIds.typeImageView)
        // An id missing from backgroundMap falls back to the country culture background: id "17"
        // gets the mo_er_duo art, while an unlisted id such as "99" gets the fallback.
        typeImageView.setBackgroundResource(
            backgroundMap.get(courseSession.id) ?: R.drawable.course_country_culture_bg
        )
        // The status name wins only when it is non-null and not blank; a null status, a null name
        // or a name of "  " shows the session's own name.
        holder.itemView.findViewById<FontTextView>(ResourceIds.ViewIds.titleText).text =
            courseSession.status?.name?.takeIf { it.isNotBlank() } ?: courseSession.name

        // With courseName "Poem" and session name "Spring", the content becomes "Poem_Spring".
        val trackName = "${courseName}_${courseSession.name}"
        GrowingIO.setViewContent(
            holder.itemView.findViewById<TVFocusItemFrameLayout>(ResourceIds.ViewIds.rootLayout),
            trackName
        )
        // The listener is replaced on every bind and captures this bind's position, which it uses
        // when the card is clicked.
        holder.itemView.findViewById<TVFocusItemFrameLayout>(ResourceIds.ViewIds.rootLayout)
            .setOnClickListenerWithoutEffect {
                val lockImageView =
                    holder.itemView.findViewById<ImageView>(ResourceIds.ViewIds.lockImageView)
                // The lock is judged by the icon's visibility at click time, which is set further
                // down in this bind from lockState, or shown when there is no status.
                if (lockImageView.visibility == View.VISIBLE) {
                    DisplayUtil.showToastById(R.string.course_lock_tips)
                } else {
                    // The root view, the bound position and the session at that position are
                    // passed on to the listener.
                    onItemClickListener?.onItemClick(
                        holder.itemView.findViewById<TVFocusItemFrameLayout>(ResourceIds.ViewIds.rootLayout),
                        position,
                        courseList[position]
                    )
                }
            }

        FileLogger.debug(
            TAG,
            "courseStatus:${courseSession.status}"
        )

        // With no status, a reused view shows no stars and the lock, as a new one does.
        if (courseSession.status == null) {
            holder.itemView.findViewById<StarView>(ResourceIds.ViewIds.startView).setStarLightNumber(0)
            holder.itemView.findViewById<ImageView>(ResourceIds.ViewIds.lockImageView).visibility = View.VISIBLE
        }
        // With a status, the stars come from starVal; a lockState of 1 hides the lock, and any
        // other value, for example 0, shows it.
        courseSession.status?.let {
            FileLogger.debug(
                TAG,
                "it.starVal:${it.starVal} it.name:${it.name}"
            )
            holder.itemView.findViewById<StarView>(ResourceIds.ViewIds.startView)
                .setStarLightNumber(it.starVal)
            if (it.lockState == 1) {
                holder.itemView.findViewById<ImageView>(ResourceIds.ViewIds.lockImageView).visibility =
                    View.GONE
            } else {
                holder.itemView.findViewById<ImageView>(ResourceIds.ViewIds.lockImageView).visibility =
                    View.VISIBLE
            }
        }
    }


    /**
     * Replaces any earlier listener, so only one receives clicks.
     */
    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.onItemClickListener = listener
    }

}
