/*
 * Shows a list of PoetryAndPaintMapBean items in a RecyclerView, each with an image resolved
 * through ResourcePathCache, a text and a marker image. setData replaces the whole list and
 * redraws it, and enableItemClick decides whether key and touch input on an item does anything.
 * When input is enabled, a clickable item scales up on press and back down on release. On release
 * it also passes the view, the bean's rightPosition and the bound position to onItemClickListener.
 * Both listeners are attached again on every bind, and each one captures that bind's bean and
 * position.
 */
package com.baijiahulian.maodou.course.question

import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.lib.logging.EvalLog
import com.baijiahulian.maodou.course.data.PoetryAndPaintMapBean
import com.baijiahulian.maodou.course.question2.ResourcePathCache
import com.baijiahulian.tvmaodou.R
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.q_poetry_and_painting_map_item.view.*

class PoetryAndPaintMapAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // Owned list of items; setData copies the elements in, so the caller's list object is not
    // kept.
    private val dataList = ArrayList<PoetryAndPaintMapBean>()

    // Receives releases from clickable items; while it is null, a release only animates.
    var onItemClickListener: OnItemClickListener? = null

    // The listeners read this when an event arrives, not when the row is bound, so toggling it
    // takes effect without a rebind; it starts false, so input is ignored until it is enabled.
    private var enableItemClick = false

    fun getData(): List<PoetryAndPaintMapBean> {
        return dataList
    }

    fun setData(data: List<PoetryAndPaintMapBean>) {
        dataList.clear()
        dataList.addAll(data)
        notifyDataSetChanged()
    }

    fun enableItemClick(enable: Boolean) {
        enableItemClick = enable
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder = LayoutInflater.from(parent.context).inflate(R.layout.q_poetry_and_painting_map_item, parent, false)
        return PoetryAndPaintMapViewHolder(viewHolder)
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val bean = dataList[position]

        val imagePath = ResourcePathCache.getResourceFileAbsolutePath(bean.imageUrl())
        // With an empty path, poetryImageView is cleared for this bind.
        if (imagePath.isNotEmpty()) {
            Glide.with(holder.itemView.context)
                    .load(imagePath).into(holder.itemView.poetryImageView)
        } else {
            // clear cancels any load still pending from an earlier bind of this recycled view, so
            // an old image cannot land after the drawable has been nulled.
            Glide.with(holder.itemView.context).clear(holder.itemView.poetryImageView)
            holder.itemView.poetryImageView.setImageDrawable(null)
        }

        // The marker is shown only for non-clickable items; INVISIBLE keeps its layout space on
        // clickable rows, so the rows stay aligned.
        if (!bean.isClickable) {
            holder.itemView.mapRightImg.visibility = View.VISIBLE
        } else {
            holder.itemView.mapRightImg.visibility = View.INVISIBLE
        }

        holder.itemView.textContentView.text = bean.text()

        // On a remote or D-pad, ENTER and DPAD_CENTER act like a tap; the listener returns false
        // in every case, so the key still reaches other handlers such as focus handling.
        holder.itemView.setOnKeyListener { view, keyCode, event ->
            EvalLog.logWithTag("BaseActivity", "enableItemClick $enableItemClick  bean.click ${bean.isClickable} ${bean.text()}")
            if (enableItemClick) {
                if (bean.isClickable) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                        // KeyEvent.ACTION_DOWN and ACTION_UP have the same values as the
                        // MotionEvent constants, so these branches match key presses and releases.
                        when (event?.action) {
                            MotionEvent.ACTION_DOWN -> {
                                view.animate()
                                        .scaleX(1.1f)
                                        .scaleY(1.1f)
                                        .setDuration(150)
                                        .start()
                            }
                            MotionEvent.ACTION_UP -> {
                                view.animate()
                                        .scaleX(1f)
                                        .scaleY(1f)
                                        .setDuration(150)
                                        .start()
                                onItemClickListener?.onItemClick(view,bean.rightPosition(), position)
                            }
                        }
                    }
                }
            }
            false
        }
        // When clicks are enabled, this returns true for every event, which consumes touches even
        // on non-clickable items; when they are disabled, it returns false and the view handles
        // the touch as usual.
        holder.itemView.setOnTouchListener { view, event ->
            EvalLog.logWithTag("BaseActivity", "setOnTouchListener $enableItemClick  bean.click ${bean.isClickable} ${bean.text()}")
            return@setOnTouchListener if (enableItemClick) {
                if (bean.isClickable) {
                    when (event?.action) {
                        MotionEvent.ACTION_DOWN -> {
                            view.animate()
                                    .scaleX(1.1f)
                                    .scaleY(1.1f)
                                    .setDuration(150)
                                    .start()
                        }
                        MotionEvent.ACTION_UP -> {
                            view.animate()
                                    .scaleX(1f)
                                    .scaleY(1f)
                                    .setDuration(150)
                                    .start()
                            onItemClickListener?.onItemClick(view,bean.rightPosition(), position)
                        }
                    }
                }
                true
            } else {
                false
            }
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    class PoetryAndPaintMapViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }
}
