/*
 * Lists the characters of a CharArray in a RecyclerView, one per row, and forwards taps to an
 * optional listener. Callers hand the array to setData, which triggers a full rebind.
 * onCreateViewHolder inflates the poem item layout, and onBindViewHolder fills each row's
 * FontTextView with its character. The click handler attached there reports the view, its position
 * and the character as a string.
 */
package com.baijiahulian.maodou.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.ei.common.animation.setOnClickListenerWithoutEffect
import com.baijiahulian.maodou.R.id.characterPoemText
import com.baijiahulian.maodou.ui.interfaces.OnItemClickListener
import com.baijiahulian.maodou.widget.FontTextView
import com.baijiahulian.tvmaodou.R

class CharacterPoemAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var context: Context? = null
    private var strList: CharArray = CharArray(0)


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        context = parent.context
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.character_poem_item, parent, false)
        return PoemViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return strList.size
    }

    /**
     * Keeps a reference to content rather than a copy, and getItemCount follows its length; an
     * empty array shows no rows.
     */
    fun setData(content: CharArray){
        strList = content
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder.itemView.findViewById<FontTextView>(characterPoemText).text = strList[position].toString()
        // The handler reads onItemClickListener only when tapped, so a listener installed later
        // still applies; if it is null the tap is ignored.
        holder.itemView.findViewById<FontTextView>(characterPoemText).setOnClickListenerWithoutEffect {
            onItemClickListener?.onItemClick(
                clickedView = holder.itemView.findViewById<FontTextView>(characterPoemText),
                position = position,
                any = strList[position].toString()
            )
        }
    }

    private var onItemClickListener :OnItemClickListener? = null
    fun setOnItemClickListener(listener : OnItemClickListener){
        this.onItemClickListener = listener
    }


    class PoemViewHolder(v: View): RecyclerView.ViewHolder(v)
}
