package com.baijiahulian.maodou.course.question.view

import android.content.Context
import com.baijiahulian.maodou.course.question.v3.view.QVoiceView
import com.baijiahulian.maodou.course.question2.BaseRegulation
import com.baijiahulian.maodou.course.resource.Question
import com.baijiahulian.maodou.course.resource.Session

/**
 * 读字 (106): at its time a character shows and is read out; the child reads it back aloud and is
 * scored, as the voice question does, for a reading of 3 seconds.
 */
class QReadCharacterView(context: Context) : QVoiceView(context) {

    override fun setSessionAndQuestionV3(session: Session, question: Question) {
        super.setSessionAndQuestionV3(session, question)
        (regulation as? BaseRegulation.ReadCharacterConfig)?.let {
            rule.text = it.text
            rule.audio = it.audio
            rule.startTimestamp = it.timestamp
        }
    }
}
