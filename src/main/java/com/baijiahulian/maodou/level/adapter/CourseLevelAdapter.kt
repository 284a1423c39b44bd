/*
 * Shows HomeCourseLevel cards with a background image, name, content lines, description and a
 * selection icon, and keeps one card selected after a click. The shared state is the isSelected
 * flag on each HomeCourseLevel. A click sets that flag on the clicked item only and refreshes
 * every card, and bindLevel shows the icon and scales the card from it. Background bitmaps load
 * asynchronously through Glide and are checked against a view tag before display.
 */
package com.baijiahulian.maodou.level.adapter

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.ei.common.animation.isNotFastFastDoubleClick
import com.ixtavan.ei.common.logging.FileLogger
import com.baijiahulian.maodou.data.vo.HomeCourseLevel
import com.baijiahulian.tvmaodou.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import kotlinx.android.synthetic.main.poem_item_course_level_layout.view.*

class CourseLevelAdapter(private val context: Context) : RecyclerView.Adapter<CourseLevelAdapter.LevelViewHolder>() {
    // Holds references to the objects passed to setData, so the click handler's isSelected changes
    // are made on those same objects.
    private val levelItems = mutableListOf<HomeCourseLevel>()
    private var clickListener: OnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LevelViewHolder {
        return inflateViewHolder(parent, viewType)
    }

    fun setData(items: List<HomeCourseLevel>) {
        levelItems.clear()
        levelItems.addAll(items)
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        clickListener = listener
    }

    private fun inflateViewHolder(parent: ViewGroup, viewType: Int): LevelViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.poem_item_course_level_layout, parent, false)

        return LevelViewHolder(view)
    }

    override fun getItemCount(): Int {
        return levelItems.size
    }

    override fun onBindViewHolder(holder: LevelViewHolder, position: Int) {

        bindLevel(holder, position)
    }

    private fun bindLevel(holder: LevelViewHolder, position: Int) {
        FileLogger.debug("CourseLevelAdapter", "onBindViewHolder")
        // A position past the list end leaves the holder as it was.
        if (position >= levelItems.size) {
            return
        }

        holder.itemView.setOnClickListener {

            // A click rejected by isNotFastFastDoubleClick ends here, so neither the listener nor
            // the selection changes.
            if (!isNotFastFastDoubleClick(it))
                return@setOnClickListener
            // The listener runs before the loop below, so it still sees the previous isSelected
            // values.
            clickListener?.onClick(levelItems[position], position, holder.itemView)
            // Only the clicked level stays selected
            val list = ArrayList<HomeCourseLevel>()
            for (i in 0 until levelItems.size) {
                // For example, clicking position 2 of 4 leaves items 0, 1 and 3 false and item 2
                // true.
                levelItems[i].isSelected = i == position
                FileLogger.debug(
                    "CourseLevelAdapter",
                    "click position : $position  $levelItems"
                )

                list.add(levelItems[i])
            }
            notifyDataSetChanged()
        }

        // Only non-empty URLs are requested; an empty one clears levelBgImg. The bitmap arrives
        // asynchronously and is set only if the view still shows that URL (its tag).
        val bgUrl = levelItems[position].backgroundUrl
        // The tag is written even for an empty URL, so a bitmap still arriving for an earlier URL
        // on this recycled view fails the check below.
        holder.itemView.levelBgImg.setTag(R.id.levelBgImg, bgUrl)
        if (!TextUtils.isEmpty(bgUrl)) {
            Glide.with(context).asBitmap().load(bgUrl)
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        if (holder.itemView.levelBgImg.getTag(R.id.levelBgImg) == bgUrl) {
                            holder.itemView.levelBgImg.setImageBitmap(resource)
                        }

                    }
                })

        } else {
            holder.itemView.levelBgImg.setImageDrawable(null)
        }
        holder.itemView.levelName.text = levelItems[position].name

        // contentOne and contentTwo are assigned only when contents has exactly two entries.
        if (levelItems[position].contents.size == 2)
        {
            holder.itemView.contentOne.text = levelItems[position].contents[0]
            holder.itemView.contentTwo.text = levelItems[position].contents[1]

        }
        holder.itemView.contentThree.text = levelItems[position].description

        if (!TextUtils.isEmpty(levelItems[position].selectIconUrl)) {
            Glide.with(holder.itemView).load(levelItems[position].selectIconUrl).into(holder.itemView.levelSelectIcon)

        }
        holder.itemView.levelSelectIcon.visibility =
            if (levelItems[position].isSelected) View.VISIBLE else View.GONE

        // This runs on every bind, so after a click's full refresh the selected card animates to
        // 115% and every other card to 100%, each over 150 ms.
        if (levelItems[position].isSelected) {
            holder.itemView.animate().scaleX(1.15f)
                .scaleY(1.15f)
                .setDuration(150)
                .start()
        } else {
            holder.itemView.animate().scaleX(1f)
                .scaleY(1f)
                .setDuration(150)
                .start()
        }

    }


    // Called with the clicked level, its adapter position and the card's item view.
    interface OnItemClickListener {
        fun onClick(level: HomeCourseLevel, position: Int, view: View)
    }

    companion object

    inner class LevelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
