package com.baijiahulian.maodou.course.question.view

import android.content.Context
import android.graphics.Color
import android.widget.TextView
import com.baijiahulian.maodou.course.question2.BaseRegulation
import com.baijiahulian.tvmaodou.R

/**
 * 写字 (108; the session preloads it): at its time the character shows in outline on a pad; the
 * child writes it over the pad (a stroke by touch, or OK on the remote), it fills in, and the
 * stones come.
 */
class QWriterView(context: Context) : QTimedQuestionView(context) {

    private val rule get() = regulation as? BaseRegulation.WriteWordRegulation ?: BaseRegulation.WriteWordRegulation()

    override fun getLayoutId(): Int = R.layout.q_writer_layout

    override fun showQuestion() {
        super.showQuestion()
        val word = findViewById<TextView>(R.id.writerWord)
        word.text = rule.text
        answerOn(word) { word.setTextColor(Color.BLACK) }
    }
}
