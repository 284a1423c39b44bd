/*
 * Shows a fixed list of nine age labels, one per row, and reports which row the user clicked. Each
 * label is taken from a map whose keys act as adapter positions. While a row holds focus its label
 * gets a highlighted background, and it goes back to the normal background when focus leaves. The
 * click listener can be set at any time, because each click reads it when it happens.
 */
package com.baijiahulian.maodou.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.baijiahulian.maodou.ResourceIds
import com.baijiahulian.maodou.widget.FontTextView
import com.baijiahulian.tvmaodou.R

class EditAgeAdapter : RecyclerView.Adapter<EditAgeAdapter.EditAgeViewHolder>() {

    private var listener: OnAgeItemClickListener? = null

    /**
     * Keys double as adapter positions, so they must run from 0 to size minus 1 with no gaps. A
     * missing key would bind a null label. Nine entries make getItemCount return 9.
     */
    private val ageItemList: MutableMap<Int, String> = mutableMapOf(
            0 to "一岁",
            1 to "二岁",
            2 to "三岁",
            3 to "四岁",
            4 to "五岁",
            5 to "六岁-没上小学",
            6 to "六岁-已入学",
            7 to "七岁",
            8 to "八岁及以上"
    )

    interface OnAgeItemClickListener {
        fun onClick(position: Int)
    }

    override fun getItemCount(): Int {
        return ageItemList.size
    }

    override fun onBindViewHolder(holder: EditAgeViewHolder, position: Int) {
        bindAgeItem(holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EditAgeViewHolder {
        return inflateViewHolder(parent, viewType)
    }

    inner class EditAgeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    fun setOnAgeItemClickListener(listener: OnAgeItemClickListener) {
        this.listener = listener
    }

    private fun inflateViewHolder(parent: ViewGroup, viewType: Int): EditAgeViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_edit_age_layout,
                parent, false)
        return EditAgeViewHolder(itemView)
    }

    private fun bindAgeItem(holder: EditAgeViewHolder, position: Int) {
        val ageItemInfo = ageItemList[position]
        holder.itemView.findViewById<FontTextView>(ResourceIds.ViewIds.ageItem)
                .text = ageItemInfo
        // Both listeners are set again on every bind. A recycled row view therefore tracks its new
        // position and focus state, not those of its previous item.
        holder.itemView.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                holder.itemView.findViewById<FontTextView>(ResourceIds.ViewIds.ageItem)
                        .setBackgroundResource(R.drawable.ag_select_bg)
            } else {
                holder.itemView.findViewById<FontTextView>(ResourceIds.ViewIds.ageItem)
                        .setBackgroundResource(R.drawable.age_bg)
            }
        }
        holder.itemView.setOnClickListener {
            // The listener is read when the click happens, so one registered after binding still
            // receives it. If no listener is set, the click does nothing.
            listener?.onClick(position)
        }
    }

}
