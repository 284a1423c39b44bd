/*
 * Declares a registry that maps integer question types to view classes, with or without a
 * regulation class, then builds views and regulations for a given question, type or id.
 */
package com.baijiahulian.maodou.course.question.interfaces

import android.content.Context
import com.baijiahulian.maodou.course.resource.Question
import com.baijiahulian.maodou.course.question2.BaseRegulation
import com.baijiahulian.maodou.course.question.view.BaseQuestionView

interface IQuestionFactory {

    /**
     * 注册一种新题型
     *
     * @param questionType 题型类型
     * @param view 题型的view
     * @param regulation 题型的Regulation
     */
    fun register(
        questionType: Int,
        view: Class<out BaseQuestionView>,
        regulation: Class<out BaseRegulation>
    )

    /**
     * 注册一种新题型
     *
     * @param questionType 题型类型
     * @param view 题型的view
     */
    fun register(questionType: Int, view: Class<out BaseQuestionView>)

    /**
     * Builds the view from a whole Question object rather than from a bare type.
     */
    fun getBaseQuestionView(context: Context, question: Question): BaseQuestionView

    fun getBaseQuestionView(
        context: Context,
        questionType: Int
    ): BaseQuestionView

    /**
     * Takes a nullable questionId alongside the type, the same pair that getBaseQuestionRegulation
     * takes.
     */
    fun getBaseQuestionView(context: Context, questionId: Int?, questionType: Int): BaseQuestionView

    fun getBaseQuestionRegulation(questionId: Int?, questionType: Int): BaseRegulation

    fun getQuestionTypeCount(): Int
}
