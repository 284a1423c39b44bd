package com.baijiahulian.maodou.course.question.view

import com.baijiahulian.maodou.course.question.v3.view.QChoiceNoBoardView
import com.baijiahulian.maodou.course.question.v3.view.QVoiceSpeakView
import com.baijiahulian.maodou.course.question.v3.view.QVoiceView

/*
 * The names QuestionConfig's base table (initQuestionConfig, the old package format, which nothing
 * registers) gives the views of its types; each stands for the v3 view of the same kind, as its
 * 1, 5, 6 and 8 stand for 102, 105, 106 and 108.
 */

/** 2: a choice whose every option is right, the gift mode of the choice view */
typealias QChoiceNoAnswerView = QChoiceNoBoardView

/** 3, 4, 10, 100: listening then reading aloud, scored and played back */
typealias QVoiceAndAnswerView = QVoiceView
typealias QVoiceNoAnswer = QVoiceView
typealias QDoubleVoiceAndAnswerView = QVoiceView
typealias QRecordView = QVoiceView

/** 7: speaking */
typealias QSpeakView = QVoiceSpeakView
