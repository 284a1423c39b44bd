package com.baijiahulian.maodou.course.question.v3.view

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baijiahulian.maodou.course.data.PoetryAndPaintMapBean
import com.baijiahulian.maodou.course.question.OnItemClickListener
import com.baijiahulian.maodou.course.question.PoetryAndPaintMapAdapter
import com.baijiahulian.maodou.course.question.view.QTimedQuestionView
import com.baijiahulian.maodou.course.question2.BaseRegulation
import com.baijiahulian.tvmaodou.R

/**
 * 诗画地图 (118): at its time a row of cards shows, each a painting with a line of poem; the child
 * picks the card the poem goes with (its group's answer is the right position). A wrong card is
 * dimmed and costs a stone; the right one is ticked and brings the stones.
 */
class QPoetryAndPaintMapQuestionView(context: Context) : QTimedQuestionView(context) {

    private val rule get() = regulation as? BaseRegulation.OptionsRegulation ?: BaseRegulation.OptionsRegulation()
    private val mapAdapter = PoetryAndPaintMapAdapter()

    override fun getLayoutId(): Int = R.layout.q_poetry_and_paint_map_layout

    // The parser leaves this type's kind unset, so the session reads no time for it
    override fun showTime(): Long = rule.timestamp

    override fun showQuestion() {
        super.showQuestion()
        val cards = findViewById<RecyclerView>(R.id.poetryMapRecyclerView)
        cards.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        cards.adapter = mapAdapter
        mapAdapter.onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(view: View, rightPosition: Int, clickPosition: Int) {
                if (rightPosition != clickPosition) return wrongAnswer(view)
                mapAdapter.getData()[clickPosition].isClickable = false
                mapAdapter.notifyItemChanged(clickPosition)
                finishWithStones()
            }
        }
        mapAdapter.setData(rule.options.map { PoetryAndPaintMapBean(it.image, it.text, it.index) })
        mapAdapter.enableItemClick(true)
        // The remote's OK goes to the focused card: the first, once laid out
        cards.post { cards.getChildAt(0)?.requestFocus() }
    }
}
