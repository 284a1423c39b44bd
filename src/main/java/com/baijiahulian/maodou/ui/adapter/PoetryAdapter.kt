/*
 * Lists poem scores as styled text, in the order of a question list, with an optional re-record
 * button on each row. The button shows only when AppConfig.isTVNeedRecord is set. setData rebuilds
 * the rows and refreshes the whole list. notifyItemState moves a "being read" highlight from one
 * row to another. It does this through payload-only item changes, which scale the poem text
 * instead of rebinding the row.
 */
package com.baijiahulian.maodou.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.config.AppConfig
import com.baijiahulian.maodou.ResourceIds
import com.baijiahulian.maodou.course.data.PoemScore
import com.baijiahulian.maodou.course.resource.Question
import com.baijiahulian.maodou.utils.AnimUtil
import com.baijiahulian.maodou.widget.FontTextView
import com.baijiahulian.tvmaodou.R

class PoetryAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    class MyViewHolder(v: View) : RecyclerView.ViewHolder(v)

    interface OnRecordClickListener {
        fun onClick(questionNum: Int)
    }

    private val poetryList = arrayListOf<PoemScore>()

    private var listener: OnRecordClickListener? = null

    /**
     * Position of the row currently highlighted as being read. A value of -1 means no row is
     * highlighted, and changeItemState ignores it.
     */
    private var lastPlayItemPos = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_poetry, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return poetryList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = poetryList[position].toSpannable()
        holder.itemView.findViewById<FontTextView>(ResourceIds.ViewIds.poetryTv).text = data
        // The listener receives the adapter position as its questionNum, not a question id.
        if (AppConfig.isTVNeedRecord) {
            holder.itemView.findViewById<FontTextView>(ResourceIds.ViewIds.recordAgainTv)
                    .setOnClickListenerWithEffect {
                        listener?.onClick(position)
                    }
        } else {
            holder.itemView.findViewById<FontTextView>(ResourceIds.ViewIds.recordAgainTv)
                    .visibility = View.GONE
        }

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int,
                                  payloads: MutableList<Any>) {
        // An empty payload list means a full rebind. A Boolean payload from changeItemState only
        // runs the scale animation.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            // A true payload marks the item as being read: scale up, otherwise scale back
            if (payloads.size > 0 && payloads[0] as Boolean) {
                AnimUtil.scaleView(holder.itemView.findViewById<FontTextView>(ResourceIds.ViewIds.poetryTv),
                        1f, 1.2f)
            } else {
                AnimUtil.scaleView(holder.itemView.findViewById<FontTextView>(ResourceIds.ViewIds.poetryTv),
                        1.2f, 1f)
            }
        }
    }

    fun setData(list: LinkedHashMap<Int, PoemScore>, questionList: List<Question>) {
        poetryList.clear()
        // When the sizes match, rows follow questionList order, each looked up by its questionId.
        // For example, questions with ids 7 and 3 and the map {3: a, 7: b} give the rows [b, a].
        if (questionList.size == list.size) {
            questionList.forEach {
                list[it.questionId]?.let { it1 -> poetryList.add(it1) } ?: run {
                    // A question without a score: fall back to the map's own order
                    poetryList.clear()
                    list.entries.forEach {
                        poetryList.add(it.value)
                    }
                    // Notified here because the return leaves setData before the notify at the
                    // end.
                    this.notifyDataSetChanged()
                    return
                }
            }
        } else {
            // When the sizes differ, the first questionList.size entries are kept in map order. A
            // map of 5 entries with 3 questions keeps the first 3. A map with fewer entries than
            // questions keeps all of them.
            var index = 0
            list.entries.forEach {
                if (index < questionList.size) {
                    poetryList.add(it.value)
                    index++
                }
            }
        }
        this.notifyDataSetChanged()
    }

    /**
     * The old row must be sent false before lastPlayItemPos changes, otherwise it would keep its
     * enlarged text. Moving from row 2 to row 4 scales row 2 from 1.2 back to 1, then scales row 4
     * from 1 to 1.2.
     */
    fun notifyItemState(position: Int) {
        changeItemState(false)
        lastPlayItemPos = position
        changeItemState(true)
    }

    private fun changeItemState(isReading: Boolean) {
        val itemCount = poetryList.size
        lastPlayItemPos.let {
            // Skips -1, and any stale position beyond the end after setData has shortened the
            // list.
            if (it in 0..(itemCount - 1)) {
                notifyItemChanged(it, isReading)
            }
        }
    }

    fun setOnRecordClickListener(listener: OnRecordClickListener) {
        this.listener = listener
    }
}
