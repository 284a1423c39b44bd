package com.baijiahulian.maodou.course.question.v3.view

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baijiahulian.maodou.course.question.view.QTimedQuestionView
import com.baijiahulian.maodou.course.question2.BaseRegulation
import com.baijiahulian.maodou.course.question2.ResourcePathCache
import com.baijiahulian.maodou.ui.adapter.V3SelectionAdapter
import com.baijiahulian.maodou.ui.interfaces.OnItemClickListener
import com.baijiahulian.maodou.utils.AudioPlayer
import com.baijiahulian.tvmaodou.R
import com.bumptech.glide.Glide

/**
 * 有板选择 (101): at its time the video pauses and a board shows the stem (text or picture, its
 * audio read out) over a row of options (words or pictures); a wrong pick is dimmed and costs a
 * stone, the right one brings the stones.
 */
class QChoiceHasBoardView(context: Context) : QTimedQuestionView(context) {

    private val rule get() = regulation as? BaseRegulation.ChoiceHasBoardConfig ?: BaseRegulation.ChoiceHasBoardConfig()
    private val selectionAdapter = V3SelectionAdapter()

    override fun getLayoutId(): Int = R.layout.q_choice_has_board_layout

    override fun showQuestion() {
        super.showQuestion()
        findViewById<TextView>(R.id.boardStemText).text = rule.text
        ResourcePathCache.getResourceFile(rule.image)?.let { Glide.with(this).load(it).into(findViewById<ImageView>(R.id.boardStemImage)) }
        val options = findViewById<RecyclerView>(R.id.boardOptionView)
        options.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        options.adapter = selectionAdapter
        selectionAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(clickedView: View, position: Int, any: Any) {
                if (any == rule.answerText) finishWithStones() else wrongAnswer(clickedView)
            }
        })
        selectionAdapter.setData(if (rule.hasOptionText) rule.optionTexts else rule.optionImages, if (rule.hasOptionText) 1 else 2)
        // The remote's OK goes to the focused option: the first, once laid out
        options.post { options.getChildAt(0)?.requestFocus() }
        ResourcePathCache.getResourceFile(rule.audio)?.let { AudioPlayer.play(it.absolutePath, 0) }
    }
}
