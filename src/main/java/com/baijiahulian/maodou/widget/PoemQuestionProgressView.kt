package com.baijiahulian.maodou.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** How far a read-poem session has come: the question shown of all its questions, e.g. "2/4" */
class PoemQuestionProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    private var totalCount = 0

    fun setTotalCount(count: Int) {
        totalCount = count
    }

    fun setCurrentIndex(index: Int) {
        text = "${index + 1}/$totalCount"
    }
}
