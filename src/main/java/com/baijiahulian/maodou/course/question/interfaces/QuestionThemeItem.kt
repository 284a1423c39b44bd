/*
 * Mutable data holder for question theme images, as file paths or resource ids, with zero and
 * empty defaults.
 */
package com.baijiahulian.maodou.course.question.interfaces

import android.view.View

data class QuestionThemeItem<T : View>(
    var resFrom: Int = 0,
    var imgFilePath: List<String> = emptyList(),
    var imgResourceId: List<Int> = emptyList(),
    var viewId: Int = 0,
    var bgOrRes: Boolean = false,
    var sessionType: Int = 0
)
