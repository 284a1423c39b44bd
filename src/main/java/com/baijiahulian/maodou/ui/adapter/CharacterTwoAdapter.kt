/*
 * Displays each character of a CharArray as its own RecyclerView item and reports item taps to a
 * listener. setData installs the characters and calls notifyDataSetChanged. onCreateViewHolder
 * inflates the two-style item layout, and onBindViewHolder sets the item's FontTextView text to
 * the character at that position. It also hooks a click handler that sends the view, the position
 * and that character as a string to the listener.
 */
package com.baijiahulian.maodou.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.ei.common.animation.setOnClickListenerWithoutEffect
import com.baijiahulian.maodou.R.id.characterTwoText
import com.baijiahulian.maodou.ui.interfaces.OnItemClickListener
import com.baijiahulian.maodou.widget.FontTextView
import com.baijiahulian.tvmaodou.R

class CharacterTwoAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var context: Context? = null
    private var characterOneView: View? = null
    private var strList = CharArray(0)


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        context = parent.context
        // Only the last inflated view stays in this field, since each new holder replaces it.
        characterOneView = LayoutInflater.from(parent.context).inflate(R.layout.character_two_item, parent, false)
        return TwoViewHolder(characterOneView!!)
    }

    override fun getItemCount(): Int {
        return strList.size
    }

    /**
     * The same array object becomes the data, so the item count equals its length; for example, a
     * three-char array yields positions 0 to 2.
     */
    fun setData(content: CharArray){
        strList = content
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder.itemView.findViewById<FontTextView>(characterTwoText).text = strList[position].toString()
        // The listener field is checked at click time, so setting it after binding still works,
        // and a null listener makes taps do nothing.
        holder.itemView.findViewById<FontTextView>(characterTwoText).setOnClickListenerWithoutEffect {
            onItemClickListener?.onItemClick(
                clickedView = holder.itemView.findViewById<FontTextView>(characterTwoText),
                position = position,
                any = strList[position].toString()
            )
        }
    }

    private var onItemClickListener :OnItemClickListener? = null
    fun setOnItemClickListener(listener : OnItemClickListener){
        this.onItemClickListener = listener
    }


    class TwoViewHolder(v: View): RecyclerView.ViewHolder(v)
}
