package com.baijiahulian.maodou.widget.question.answerview

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView

/** The row of a choice question's options: one list, its layout manager, adapter and spacing set by the question */
class CommonChoiceOptionView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    val recyclerView = RecyclerView(context)

    init {
        addView(recyclerView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER))
    }

    fun setLayoutManagerAndAdapter(layoutManager: RecyclerView.LayoutManager, adapter: RecyclerView.Adapter<*>) {
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
    }

    fun addItemDecoration(decoration: RecyclerView.ItemDecoration) = recyclerView.addItemDecoration(decoration)

    /** Adds the spacing after all those added before */
    fun addItemDecorationAtEnd(decoration: RecyclerView.ItemDecoration) =
        recyclerView.addItemDecoration(decoration, recyclerView.itemDecorationCount)
}
