/*
 * Shows a list of products on a TV screen, one row per ProductInfo paired by index with a
 * ProductsStyle. setData copies both lists and redraws everything. onBindViewHolder fills the
 * name, price and subtitle, shows or hides the icon, and wires the row's background image for
 * focus and clicks. Focus changes toggle a cover image and, like clicks, are reported to the
 * OnSelectListener given to setOnSelectListener. Both lists are read at the same index, so the
 * style list must be at least as long as the product list.
 */
package com.baijiahulian.maodou.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.baijiahulian.maodou.data.vo.ProductInfo
import com.baijiahulian.maodou.data.vo.ProductsStyle
import com.baijiahulian.maodou.widget.FontTextView
import com.baijiahulian.tvmaodou.R
import com.growingio.android.sdk.autoburry.VdsAgent

class TvPayProductAdapter : RecyclerView.Adapter<TvPayProductAdapter.TvProductViewHolder>() {
    /**
     * Callbacks from a row's background image: onSelected fires on a click, and onFocusChanged
     * fires on every focus gain or loss, with the row's position.
     */
    interface OnSelectListener {
        fun onSelected(position: Int)
        fun onFocusChanged(v: View, hasFocus: Boolean, position: Int)
    }

    private val productList = mutableListOf<ProductInfo>()
    private val productStyleList = mutableListOf<ProductsStyle>()
    private var onSelectListener: OnSelectListener? = null

    /**
     * Only one listener is kept; a later call replaces the earlier one, and with none set, clicks
     * and focus changes are not reported.
     */
    fun setOnSelectListener(listener: OnSelectListener) {
        onSelectListener = listener
    }

    /**
     * The items are copied into the adapter's own lists, so later changes to the caller's lists
     * are not shown until setData is called again.
     */
    fun setData(list: MutableList<ProductInfo>, productStyle: MutableList<ProductsStyle>) {
        productList.clear()
        productList.addAll(list)
        productStyleList.clear()
        productStyleList.addAll(productStyle)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): TvProductViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_tv_product_layout, parent, false)
        return TvProductViewHolder(view)
    }

    override fun onBindViewHolder(holder: TvProductViewHolder, position: Int) {
        // Price example: price=250 shows "2" because integer division drops the 50 cents, while
        // price=100 shows "1.0" and price=50 shows "0.5" from float division.
        holder.itemView.findViewById<FontTextView>(R.id.priceNameTv)
            .text = productList?.get(position)?.name
        // Prices are in cents; above one hundred cents only the whole units are shown
        holder.itemView.findViewById<FontTextView>(R.id.priceTv)
            .text = if (productList.get(position).price > 100) "${productList.get(position).price / 100}" else "${productList.get(position).price / 100.00f}"
        // This reads the same index as productList, so a style list shorter than the product list
        // throws IndexOutOfBoundsException here.
        holder.itemView.findViewById<FontTextView>(R.id.priceSubNameTv)
            .text = productStyleList?.get(position)?.subName
        // The icon is hidden only when the style's hideIcon is exactly 1; every other value shows it.
        if (productStyleList[position].hideIcon != 1) {
            holder.itemView.findViewById<AppCompatImageView>(R.id.payProductItemIcon)
                .visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<AppCompatImageView>(R.id.payProductItemIcon)
                .visibility = View.GONE
        }

        // The focus callback reads this tag back to get the row's position, so the tag must be set
        // before focus can change.
        holder.itemView.findViewById<AppCompatImageView>(R.id.payProductItemBg).tag = position
        holder.itemView.findViewById<AppCompatImageView>(R.id.payProductItemBg)
            .onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                VdsAgent.onFocusChange(this, v, hasFocus)
                onSelectListener?.onFocusChanged(v, hasFocus, holder.itemView.findViewById<AppCompatImageView>(R.id.payProductItemBg).tag as Int)
                // The cover image marks the focused row: it is shown when focus is gained and
                // hidden when focus is lost.
                if (hasFocus) {
                    holder.itemView.findViewById<AppCompatImageView>(R.id.payProductItemCover)
                        .visibility = View.VISIBLE
                } else {
                    holder.itemView.findViewById<AppCompatImageView>(R.id.payProductItemCover)
                        .visibility = View.GONE
                }
            }
        }
        holder.itemView.findViewById<AppCompatImageView>(R.id.payProductItemBg).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                VdsAgent.onClick(this, v)
                // This is the position captured at bind time; every rebind replaces this listener,
                // so the position matches the row's latest bind.
                onSelectListener?.onSelected(position)
            }
        })
    }

    /**
     * The count follows productList only; productStyleList is indexed by the same positions.
     */
    override fun getItemCount() = productList.size

    inner class TvProductViewHolder(v: View) : RecyclerView.ViewHolder(v)
}
