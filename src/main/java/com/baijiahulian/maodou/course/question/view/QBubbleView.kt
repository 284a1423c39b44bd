package com.baijiahulian.maodou.course.question.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.baijiahulian.maodou.course.question2.BaseRegulation
import com.baijiahulian.maodou.course.question2.ResourcePathCache
import com.baijiahulian.maodou.utils.AudioPlayer
import com.baijiahulian.tvmaodou.R

/**
 * 泡泡 (107; the session preloads it): at its time bubbles rise; each OK or tap pops one with the
 * question's sound, and when all are popped the stones come.
 */
class QBubbleView(context: Context) : QTimedQuestionView(context) {

    private val rule get() = regulation as? BaseRegulation.BubbleConfig ?: BaseRegulation.BubbleConfig()

    override fun getLayoutId(): Int = R.layout.q_bubble_layout

    override fun showQuestion() {
        super.showQuestion()
        val bubbles = findViewById<ViewGroup>(R.id.bubbleRow)
        for (index in 0 until bubbles.childCount) {
            bubbles.getChildAt(index).setOnClickListener { bubble ->
                bubble.visibility = View.INVISIBLE
                ResourcePathCache.getResourceFile(rule.audio)?.let { AudioPlayer.play(it.absolutePath, 0) }
                val left = (0 until bubbles.childCount).map { bubbles.getChildAt(it) }.firstOrNull { it.visibility == View.VISIBLE }
                if (left == null) finishWithStones() else left.requestFocus()
            }
        }
        bubbles.getChildAt(0).requestFocus()
    }
}
