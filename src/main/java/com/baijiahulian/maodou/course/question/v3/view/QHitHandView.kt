package com.baijiahulian.maodou.course.question.v3.view

import android.content.Context
import com.baijiahulian.maodou.course.question.view.QTimedQuestionView
import com.baijiahulian.tvmaodou.R

/**
 * 击掌 (111): at its time (HitHandConfig's) the mascot holds up its hand; the child gives it a high five (OK or a
 * tap), the hand claps, and the stones come.
 */
class QHitHandView(context: Context) : QTimedQuestionView(context) {

    override fun getLayoutId(): Int = R.layout.q_hit_hand_layout

    override fun showQuestion() {
        super.showQuestion()
        answerOn(findViewById(R.id.hitHandView)) { it.animate().scaleX(1.2f).scaleY(1.2f).setDuration(150).start() }
    }
}
