/*
 * Shows a list of levels in a RecyclerView, each row with a Glide-loaded background image, a name,
 * a content text and a selection icon. setData replaces the backing list but does not notify the
 * adapter. A row click first reports the item to the listener, then marks only that row as
 * selected and redraws every row. Each holder keeps its current Glide target so a rebind can
 * cancel the old load first.
 */
package com.baijiahulian.maodou.level.adapter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.lib.logging.EvalLog
import com.baijiahulian.maodou.ResourceIds.ViewIds
import com.baijiahulian.maodou.level.ui.LevelItem
import com.baijiahulian.maodou.widget.FontTextView
import com.baijiahulian.tvmaodou.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

class LevelAdapter(private val context: Context) : RecyclerView.Adapter<LevelAdapter.LevelViewHolder>() {

    interface OnItemClickListener {
        fun onClick(level: LevelItem, position: Int, view: View)
    }

    private val levelItems = mutableListOf<LevelItem>()
    private var clickListener: OnItemClickListener? = null

    /**
     * Copies the items into the adapter's own list, so later changes to the caller's list are not
     * seen here.
     */
    fun setData(items: List<LevelItem>) {
        levelItems.clear()
        levelItems.addAll(items)
    }

    fun setClickListener(listener: OnItemClickListener) {
        clickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LevelViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_level_layout, parent, false)
        return LevelViewHolder(view)
    }

    override fun onBindViewHolder(holder: LevelViewHolder, position: Int) {
        EvalLog.logWithTag(TAG, "onBindViewHolder")
        // A position past the list end leaves the row's earlier content and click handler in
        // place.
        if (position >= levelItems.size) {
            return
        }
        holder.itemView.setOnClickListener {
            // The listener runs before the selection changes, so it still sees the item's previous
            // isSelected value.
            clickListener?.onClick(levelItems[position], position, holder.itemView)
            // Only the clicked item stays selected; the list is rebuilt and redrawn
            val list = mutableListOf<LevelItem>()
            for (index in 0 until levelItems.size) {
                levelItems[index].isSelected = index == position
                EvalLog.logWithTag(TAG, "click position : $position  $levelItems")
                list.add(levelItems[index])
            }
            levelItems.clear()
            levelItems.addAll(list)
            notifyDataSetChanged()
        }
        // Clearing the earlier target keeps a slow load for a previous item from landing on this
        // recycled view, and Glide calls onLoadCleared to empty the image.
        holder.bgTarget?.let { Glide.with(context).clear(it) }
        holder.bgTarget = Glide.with(context)
                .asBitmap()
                .load(levelItems[position].imageUrl)
                .into(LevelBgTarget(holder))
        val levelNameTextView = holder.itemView.findViewById<FontTextView>(ViewIds.levelName)
        levelNameTextView.text = levelItems[position].name
        val levelContentTextView = holder.itemView.findViewById<FontTextView>(ViewIds.levelContent)
        levelContentTextView.text = levelItems[position].content
        val levelSelectIcon = holder.itemView.findViewById<ImageView>(ViewIds.levelSelectIcon)
        // The selected row shows the icon and animates to scale 1.0, while the others shrink to
        // 0.86, over 150 ms each.
        levelSelectIcon.visibility = if (levelItems[position].isSelected) View.VISIBLE else View.GONE
        if (levelItems[position].isSelected) {
            holder.itemView.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150).start()
        } else {
            holder.itemView.animate().scaleX(0.86f).scaleY(0.86f).setDuration(150).start()
        }
    }

    override fun getItemCount(): Int {
        return levelItems.size
    }

    inner class LevelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var bgTarget: LevelBgTarget? = null
    }

    /**
     * Finds the background ImageView on each callback, writing into whatever view the holder owns
     * at that moment.
     */
    class LevelBgTarget(private val holder: LevelViewHolder) : SimpleTarget<Bitmap>() {
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            holder.itemView.findViewById<ImageView>(ViewIds.levelBgImg).setImageBitmap(resource)
        }

        // Glide takes the bitmap back on clear(), so the view drops it.
        override fun onLoadCleared(placeholder: Drawable?) {
            holder.itemView.findViewById<ImageView>(ViewIds.levelBgImg).setImageDrawable(placeholder)
        }
    }

    companion object {
        const val TAG = "LevelAdapter"
    }
}
