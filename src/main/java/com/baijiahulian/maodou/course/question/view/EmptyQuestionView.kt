package com.baijiahulian.maodou.course.question.view

import android.content.Context

/** The view of a question type nothing else is registered for (-1): it shows nothing and ends as soon as it is added, so the session goes on */
class EmptyQuestionView(context: Context) : BaseQuestionView(context) {

    override fun onAdd(qPosition: Int, sPosition: Int, delayTime: Long) {
        super.onAdd(qPosition, sPosition, delayTime)
        questionHandler?.sendEmptyMessage(10011)
    }
}
