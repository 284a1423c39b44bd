/*
 * Keeps its own copy of the poem cards and binds each one to a focusable image. setPoemCardList
 * swaps the whole list and redraws every row, and onBindViewHolder picks each card's picture and
 * opacity from its status. Clicks go to whichever listener setItemClickListener last stored.
 */
package com.baijiahulian.maodou.card

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.baijiahulian.maodou.data.vo.PoemCard
import com.baijiahulian.maodou.ui.interfaces.OnItemClickListener
import com.baijiahulian.tvmaodou.R
import com.bumptech.glide.Glide
import com.ixtavan.ei.common.widget.TVFocusImageView

/**
 * The card grid: a card not gained yet (status 0) shows the empty card, a gained one its image,
 * dimmed until it is active (status 2).
 */
class CardAdapter : RecyclerView.Adapter<CardAdapter.CardViewHolder>() {

    private val poemCardList = ArrayList<PoemCard>()
    private var itemClickListener: OnItemClickListener? = null

    fun setPoemCardList(list: List<PoemCard>) {
        // Copying means later changes to the caller's list reach the grid only when it is set
        // again.
        poemCardList.clear()
        poemCardList.addAll(list)
        notifyDataSetChanged()
    }

    fun setItemClickListener(listener: OnItemClickListener) {
        itemClickListener = listener
    }

    /**
     * The layout's root must be a TVFocusImageView, or this cast throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        CardViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_card_layout, parent, false) as TVFocusImageView)

    override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
        val card = poemCardList[position]
        if (card.status == 0) {
            // A recycled holder may still have a load running for another card, and clearing it
            // stops that image from replacing the empty card.
            Glide.with(holder.image).clear(holder.image)
            holder.image.setImageResource(R.drawable.card_not_obtain)
        } else {
            Glide.with(holder.image).load(card.url).placeholder(R.drawable.badge_item_bg).into(holder.image)
        }
        // Opacity is set on every bind because holders are reused: status 1 gives 0.5, and status
        // 0 or 2 gives 1.
        holder.image.alpha = if (card.status == 1) 0.5f else 1f
        // The listener is read at click time, so one set after binding still hears clicks.
        holder.image.setOnClickListener { itemClickListener?.onItemClick(it, position, card) }
    }

    override fun getItemCount() = poemCardList.size

    class CardViewHolder(val image: TVFocusImageView) : RecyclerView.ViewHolder(image)
}
