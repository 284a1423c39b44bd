package com.baijiahulian.maodou.course.question.v3.view

import android.content.Context
import android.view.View
import com.baijiahulian.maodou.course.question.view.QTimedQuestionView
import com.baijiahulian.maodou.course.question2.BaseRegulation
import com.baijiahulian.maodou.course.resource.Question
import com.baijiahulian.maodou.course.resource.Session
import com.baijiahulian.tvmaodou.R

/**
 * 击掌 (111): at its time the mascot holds up its hand; the child gives it a high five (OK or a
 * tap), the hand claps, and the stones come.
 */
class QHitHandView(context: Context) : QTimedQuestionView(context) {

    private var rule = BaseRegulation.HitHandConfig()

    override fun getLayoutId(): Int = R.layout.q_hit_hand_layout

    override fun showTime(): Long = rule.timestamp

    override fun setSessionAndQuestionV3(session: Session, question: Question) {
        super.setSessionAndQuestionV3(session, question)
        (regulation as? BaseRegulation.HitHandConfig)?.let { rule = it }
    }

    override fun showQuestion() {
        super.showQuestion()
        val hand = findViewById<View>(R.id.hitHandView)
        hand.setOnClickListener {
            hand.animate().scaleX(1.2f).scaleY(1.2f).setDuration(150).start()
            finishWithStones()
        }
        hand.requestFocus()
    }
}
