/*
 * Lets a view report whether it needs theming and accept a list of typed theme items.
 */
package com.baijiahulian.maodou.course.question.interfaces

import android.view.View

/**
 * 题型变更 ui接口
 */
interface IQuestionThemeAction {

    fun needToApplyTheme(): Boolean

    fun <T : View> useTheme(theme: MutableList<QuestionThemeItem<T>>)

}
