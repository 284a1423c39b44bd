/*
 * Shows a list of radio items with one extra "continue" row at the end. setList copies the given
 * items and appends a marker entry of type -1. getItemViewType maps that marker to view type 1,
 * and onCreateViewHolder inflates the continue layout for it. Every other row gets an image, a
 * title and click and focus callbacks that go to the listener. The row whose position equals
 * RadioPoemService.currentRadioPosition shows a Lottie animation, and setPlayState decides whether
 * it runs. Both setList and setPlayState rebind every row.
 */
package com.baijiahulian.maodou.radio.poem

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.airbnb.lottie.LottieAnimationView
import com.ixtavan.ei.common.animation.playAnimWithoutSystemScaleValue
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.widget.TVFocusItemConstraintLayout
import com.ixtavan.lib.logging.EvalLog
import com.baijiahulian.maodou.ResourceIds
import com.baijiahulian.maodou.radio.model.RadioItemInfo
import com.baijiahulian.maodou.widget.FontTextView
import com.baijiahulian.tvmaodou.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import me.jessyan.autosize.utils.AutoSizeUtils

class RadioListAdapter(private val context: Context) : RecyclerView.Adapter<ViewHolder>() {

    /**
     * The adapter keeps its own copy of the items, so changes to the caller's list only show after
     * setList is called again.
     */
    private val playList = arrayListOf<RadioItemInfo>()
    /**
     * Only read for the row at the current radio position, where it decides whether the animation
     * plays or is cancelled.
     */
    private var isPlaying = false
    /**
     * Null until setOnClickListener is called; callbacks use safe calls, so clicks and focus are
     * silently dropped without a listener.
     */
    private var clickListener: OnRadioListItenClickListener? = null

    /**
     * onClick receives the adapter position and item; onFocus fires only when a row gains focus,
     * never on losing it.
     */
    interface OnRadioListItenClickListener {
        fun onClick(position: Int, info: RadioItemInfo, view: View)

        fun onFocus(v: View)
    }

    /**
     * With 3 items the count becomes 4 and position 3 is the continue row; an empty list still
     * yields that one row.
     */
    fun setList(list: List<RadioItemInfo>) {
        EvalLog.logWithTag("RadioListAdapter","setList : ${list}")
        playList.clear()
        playList.addAll(list)
        // trailing "continue" entry, marked by type -1
        playList.add(RadioItemInfo().apply {
            this.type = -1
        })
        notifyDataSetChanged()
    }

    /**
     * Rebinds all rows so the current row's animation starts or stops to match.
     */
    fun setPlayState(isPlaying: Boolean) {
        this.isPlaying = isPlaying
        notifyDataSetChanged() // 可以判断优化下这样好点
    }

    fun setOnClickListener(listener: OnRadioListItenClickListener) {
        clickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Type 1 comes only from getItemViewType for the marker entry; every other value gets a
        // normal item row.
        if (viewType == 1){
            val view =
                LayoutInflater.from(context).inflate(R.layout.radio_item_continue_layout, parent, false)
            return RadioContinueViewHolder(view)
        }else{
            val view =
                LayoutInflater.from(context).inflate(R.layout.radio_list_item_layout, parent, false)
            return RadioListItemViewHolder(view)
        }

    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = playList[position]
        if (holder is RadioListItemViewHolder) {
            // The 9dp corner radius goes through AutoSizeUtils so it scales with the screen; the
            // placeholder shows while the image loads.
            RequestOptions.bitmapTransform(RoundedCorners(AutoSizeUtils.dp2px(context, 9f))).apply {
                this.placeholder(R.drawable.radio_img_default)
                Glide.with(context).asBitmap().apply(this).load(item.imageUrl)
                    .into(holder.itemView.findViewById<AppCompatImageView>(ResourceIds.ViewIds.radioItemImg))
            }
            val tv = holder.itemView.findViewById<FontTextView>(ResourceIds.ViewIds.radioItemTv)
            tv.text = item.title

            // The callback passes the position captured at bind time, not a position looked up at
            // click time.
            holder.itemView.findViewById<TVFocusItemConstraintLayout>(ResourceIds.ViewIds.rootItem).setOnClickListenerWithEffect {
                clickListener?.onClick(position, item, it)
            }

            // Assigning the listener replaces any earlier one, so recycled views don't keep
            // callbacks from previous items.
            holder.itemView.findViewById<TVFocusItemConstraintLayout>(ResourceIds.ViewIds.rootItem)
                .onFocusChangeListener =
                View.OnFocusChangeListener { view, hasFocus ->
                    if (hasFocus) {
                        clickListener?.onFocus(view)
                    }
                }
            // Rows are reused, so both branches set visibility, animation and background
            // explicitly; otherwise a former current row would keep its highlight.
            if (RadioPoemService.currentRadioPosition == position) {
                holder.itemView.findViewById<LottieAnimationView>(ResourceIds.ViewIds.radioItemPlayLottie)
                    .visibility = View.VISIBLE
                if (isPlaying) {
                    holder.itemView.findViewById<LottieAnimationView>(ResourceIds.ViewIds.radioItemPlayLottie)
                        .playAnimWithoutSystemScaleValue(
                            holder.itemView.findViewById<LottieAnimationView>(ResourceIds.ViewIds.radioItemPlayLottie)
                        )
                } else {
                    holder.itemView.findViewById<LottieAnimationView>(ResourceIds.ViewIds.radioItemPlayLottie)
                        .cancelAnimation()
                }
                holder.itemView.setBackgroundResource(R.drawable.radio_list_item_bg)
            } else {
                holder.itemView.findViewById<LottieAnimationView>(ResourceIds.ViewIds.radioItemPlayLottie)
                    .visibility = View.GONE
                holder.itemView.findViewById<LottieAnimationView>(ResourceIds.ViewIds.radioItemPlayLottie)
                    .cancelAnimation()
                holder.itemView.setBackgroundResource(R.drawable.radio_list_item_bg_default)
            }
        }else if (holder is RadioContinueViewHolder){

        }
    }

    /**
     * Any item with type -1 renders as the continue row, not just the one setList appends.
     */
    override fun getItemViewType(position: Int): Int {
        if (playList[position].type == -1){
            return 1
        }
        return 0
    }

    override fun getItemCount() = playList.size
}
