package com.baijiahulian.maodou.course.question.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.baijiahulian.maodou.course.question2.BaseRegulation

/**
 * The view of one question in a session: it inflates its layout (getLayoutId) when made, and
 * holds the regulation the factory attached, which RegulationParser fills from the question.
 */
abstract class BaseQuestionView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        FrameLayout(context, attrs, defStyleAttr) {

    var regulation: BaseRegulation? = null

    init {
        if (getLayoutId() != 0) {
            LayoutInflater.from(context).inflate(getLayoutId(), this, true)
        }
    }

    /** The question's layout; 0 for none */
    open fun getLayoutId(): Int = 0

    fun setQuestionRegulation(regulation: BaseRegulation?) {
        this.regulation = regulation
    }

    fun getQuestionRegulation(): BaseRegulation? = regulation
}
