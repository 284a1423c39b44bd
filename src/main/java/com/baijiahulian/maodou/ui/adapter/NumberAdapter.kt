package com.baijiahulian.maodou.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.baijiahulian.tvmaodou.R

/**
 * The rows of a number picker (years, months): each number with its [unit], e.g. "2020年". A -1
 * is an empty placeholder row, which lets the first and last numbers reach the middle.
 * [type] is the kind of picker the caller builds (1 for the baby-info pickers).
 */
class NumberAdapter(private val numbers: List<Int>, private val unit: String, private val type: Int) :
    RecyclerView.Adapter<NumberAdapter.NumberViewHolder>() {

    inner class NumberViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NumberViewHolder {
        return NumberViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_number_picker, parent, false))
    }

    override fun onBindViewHolder(holder: NumberViewHolder, position: Int) {
        val number = numbers[position]
        holder.itemView.findViewById<TextView>(R.id.numberText).text = if (number == -1) "" else "$number$unit"
        // The placeholders take no focus, so the remote moves only over numbers
        holder.itemView.isFocusable = number != -1
    }

    override fun getItemCount(): Int = numbers.size

    /** The number in the row [position] (-1 for a placeholder) */
    fun getValueAt(position: Int): Int = numbers[position]

    /** The row of [value], -1 if absent */
    fun getPositionOfValue(value: Int): Int = numbers.indexOf(value)
}
