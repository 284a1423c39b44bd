package com.baijiahulian.maodou.course.question.view

import android.content.Context

/**
 * The view of a session without questions (the session asks for type -1 for its videos, audio,
 * picture books and games): it shows nothing and leaves the end to the session's own media.
 */
class EmptyQuestionView(context: Context) : BaseQuestionView(context)
