package com.baijiahulian.maodou.course.question.view

import android.content.Context

/** Stands where a question of [type] (asked for as [requestedType]) has no view that can be made: it shows nothing */
class ErrorEmptyQuestionView(context: Context, val questionType: Int, val requestedType: Int?) : BaseQuestionView(context)
