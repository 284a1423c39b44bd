/*
 * Shows a character array as a RecyclerView list, one character per item, and reports taps to a
 * listener. setData supplies the characters and rebinds everything. onCreateViewHolder inflates
 * the item layout. onBindViewHolder puts one character into the item's FontTextView and attaches a
 * click handler that passes the view, its position and the character as a string to the last
 * listener set.
 */
package com.baijiahulian.maodou.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.ei.common.animation.setOnClickListenerWithoutEffect
import com.baijiahulian.maodou.R.id.characterOneText
import com.baijiahulian.maodou.ui.interfaces.OnItemClickListener
import com.baijiahulian.maodou.widget.FontTextView
import com.baijiahulian.tvmaodou.R

class CharacterOneAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var context: Context? = null
    private var characterOneView: View? = null
    private var strList: CharArray = CharArray(0)


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        context = parent.context
        // The field is overwritten on every inflation, so it holds only the most recently created
        // item view.
        characterOneView = LayoutInflater.from(parent.context).inflate(R.layout.character_one_item, parent, false)
        return OneViewHolder(characterOneView!!)
    }

    override fun getItemCount(): Int {
        return strList.size
    }

    /**
     * Stores the caller's array itself, so the item count is content.size; for example, the chars
     * of "ab" give two items, position 1 showing "b".
     */
    fun setData(content: CharArray){
        strList = content
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder.itemView.findViewById<FontTextView>(characterOneText).text = strList[position].toString()
        // The listener is read at tap time, so one set after binding still gets clicks; with none
        // set, a tap does nothing.
        holder.itemView.findViewById<FontTextView>(characterOneText).setOnClickListenerWithoutEffect {
            onItemClickListener?.onItemClick(
                clickedView = holder.itemView.findViewById<FontTextView>(characterOneText),
                position = position,
                any = strList[position].toString()
            )
        }
    }

    private var onItemClickListener :OnItemClickListener? = null
    fun setOnItemClickListener(listener : OnItemClickListener){
        this.onItemClickListener = listener
    }


    class OneViewHolder(v: View): RecyclerView.ViewHolder(v)
}
