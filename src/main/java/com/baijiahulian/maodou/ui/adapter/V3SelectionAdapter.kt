/*
 * Shows the answer choices of a question as a list. Each choice string is either shown as text or
 * used as a key into ResourcePathCache to find a file. setData replaces the list and sets one
 * itemType for all rows. onCreateViewHolder picks one of four answer item views by that type, and
 * onBindViewHolder refreshes each row with text or a file. Clicks on any row are passed to the
 * OnItemClickListener with the row view, position and choice string. Binding and clicks are logged
 * through FileLogger.
 */
package com.baijiahulian.maodou.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.ei.common.animation.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.logging.FileLogger
import com.ixtavan.lib.logging.EvalLog
import com.baijiahulian.maodou.course.question2.ResourcePathCache
import com.baijiahulian.maodou.ui.interfaces.OnItemClickListener
import com.baijiahulian.maodou.widget.question.answerview.AnswerBubbleItemView
import com.baijiahulian.maodou.widget.question.answerview.AnswerCartoonsItemView
import com.baijiahulian.maodou.widget.question.answerview.AnswerPictureItemView
import com.baijiahulian.maodou.widget.question.answerview.AnswerWordItemView
import com.baijiahulian.maodou.widget.question.answerview.BaseAnswerItemView
import com.baijiahulian.tvmaodou.R
import java.io.File

class V3SelectionAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var mQSelectionList = mutableListOf<String>()
    /**
     * One itemType applies to every row: 1 word, 2 picture, 3 cartoons, any other value bubble.
     * itemType is also reported as the view type, so holders are only reused for the same type.
     */
    private var itemType = 0
    /**
     * This is set from the parent on each onCreateViewHolder and stays null until the first holder
     * is created.
     */
    private var mContext:Context?=null
    private var onItemClickListener: OnItemClickListener? = null
    companion object {
        private const val TAG = "V3SelectionAdapter"
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        mContext=parent.context
        // The branch is picked by itemType, not viewType; the two are equal because
        // getItemViewType returns itemType.
        when (itemType) {
            1 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.answer_item_word_layout, parent, false)
                return AnswerWordItemView(view)
            }
            3 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.answer_item_cartoons_layout, parent, false)
                return AnswerCartoonsItemView(view)
            }
            2 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.answer_item_picture_layout, parent, false)
                return AnswerPictureItemView(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.answer_item_bubble_layout, parent, false)
                return AnswerBubbleItemView(view)
            }
        }
    }

    override fun getItemCount(): Int {
        return mQSelectionList.size
    }

    override fun getItemViewType(position: Int): Int {
        return itemType
    }

    /**
     * The list and type are replaced together before notifying; holders created for the
     * previous type are not reused for the new one.
     */
    fun setData(content: MutableList<String>, itemType: Int) {
        FileLogger.debug(TAG, "setData:itemType--》$itemType  size:${content.size}")
        // Clearing and refilling keeps the same list instance and copies the caller's items, so
        // later changes to the caller's list are not seen.
        mQSelectionList.clear()
        mQSelectionList.addAll(content)
        this.itemType = itemType
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val qSelection = mQSelectionList[position]
        FileLogger.debug(TAG, "onBindViewHolder holder:$holder")
        FileLogger.debug(TAG, "qSelection:$qSelection")
        // Holders always match itemType (it is the view type); the catch prints a failing
        // refresh's trace and leaves the row unrefreshed rather than crashing.
        try {
            when (itemType) {
                1 -> {
                    val itemView = holder as AnswerWordItemView
                    // Word rows pass the choice string itself as text, with no file.
                    itemView.refresh(qSelection,null)
                }

                3 -> {
                    val itemView = holder as AnswerCartoonsItemView
                    // The choice string is a cache key here; only the file is shown, and the text
                    // is passed as an empty string.
                    val file = ResourcePathCache.getResourceFile(qSelection)
                    FileLogger.debug(TAG, "file path :${file?.absolutePath}")
                    // With no cached file, refresh gets null as the file.
                    itemView.refresh("",file)

                }
                2 -> {
                    val itemView = holder as AnswerPictureItemView
                    val file = ResourcePathCache.getResourceFile(qSelection)
                    FileLogger.debug(TAG, "file path :${file?.absolutePath}")
                    itemView.refresh("",file)
                }
                else -> {
                    val itemView = holder as AnswerBubbleItemView
                    val file = ResourcePathCache.getResourceFile(qSelection)
                    val resPath = file?.absolutePath
                    FileLogger.debug(TAG, "resPath:$resPath")
                    // A null or empty path gives a null file. Otherwise a new File is built from
                    // the cached file's absolute path, so refresh gets a file pointing at the same
                    // location.
                    itemView.refresh("",if(resPath.isNullOrEmpty()) null else File(resPath))
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        // This is set outside the try, so a row whose refresh threw still reports clicks. The
        // listener is replaced on every bind and reports the position and choice captured at that
        // bind.
        holder.itemView.setOnClickListenerWithoutEffect {
            // The clicked view is also logged through EvalLog, separately from the FileLogger line
            // below.
            EvalLog.logWithTag(TAG, it.toString())

            val itemView = holder as BaseAnswerItemView
            FileLogger.debug(TAG, "setOnClickListener holder:$holder  qSelection:$qSelection")
            // With no listener set, the click is only logged.
            onItemClickListener?.onItemClick(holder.itemView, position, qSelection)
        }
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one for every row bound after
     * that.
     */
    fun setOnItemClickListener(listener: OnItemClickListener) {
        onItemClickListener = listener
    }

}
