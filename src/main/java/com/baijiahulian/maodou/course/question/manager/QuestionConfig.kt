/*
 * Fills the shared QuestionFactoryImpl singleton with tables that map integer question-type keys
 * to view classes. The old table and the learn table use the two-argument register call. The v3
 * table also gives each key a BaseRegulation config class. Each of the three functions ends by
 * registering key -1 to EmptyQuestionView, so any of them alone supplies the fallback.
 */
package com.baijiahulian.maodou.course.question.manager

import com.baijiahulian.maodou.course.question2.BaseRegulation
import com.baijiahulian.maodou.course.question2.QuestionFactoryImpl
import com.baijiahulian.maodou.course.question.v3.view.QChoiceHasBoardView
import com.baijiahulian.maodou.course.question.v3.view.QChoiceNoBoardView
import com.baijiahulian.maodou.course.question.v3.view.QHitHandView
import com.baijiahulian.maodou.course.question.v3.view.QLightInteractionView
import com.baijiahulian.maodou.course.question.v3.view.QPoetryAndPaintMapQuestionView
import com.baijiahulian.maodou.course.question.v3.view.QReadOnSmallStageView
import com.baijiahulian.maodou.course.question.v3.view.QReadPoemQuestionView
import com.baijiahulian.maodou.course.question.v3.view.QVideoReadPoemContainerView
import com.baijiahulian.maodou.course.question.v3.view.QVideoReadPoemView
import com.baijiahulian.maodou.course.question.v3.view.QVoiceSpeakView
import com.baijiahulian.maodou.course.question.v3.view.QVoiceView
import com.baijiahulian.maodou.course.question.view.EmptyQuestionView
import com.baijiahulian.maodou.course.question.view.QBubbleView
import com.baijiahulian.maodou.course.question.view.QLearnCharacterView
import com.baijiahulian.maodou.course.question.view.QReadCharacterView
import com.baijiahulian.maodou.course.question.view.QWriterView

//init base config
// Types 2, 3, 4, 7, 10 and 100 of the old package format had views (QChoiceNoAnswerView,
// QVoiceAndAnswerView, QVoiceNoAnswer, QSpeakView, QDoubleVoiceAndAnswerView, QRecordView) that no
// file holds; nothing registers this table, so they are left out of it.
fun initQuestionConfig() {
    // Key 1 reuses the view that v3 registers under 102, not the one under 101. Keys 5, 6 and 8
    // point to the same views as v3 keys 105, 106 and 108, so those v3 keys are the old key plus
    // 100.
    QuestionFactoryImpl.getInstance().register(1, QChoiceNoBoardView::class.java)
    QuestionFactoryImpl.getInstance().register(5, QLearnCharacterView::class.java)
    QuestionFactoryImpl.getInstance().register(6, QReadCharacterView::class.java)
    QuestionFactoryImpl.getInstance().register(8, QWriterView::class.java)
    // Apart from -1, no key in this function is reused by the v3 table, so both tables can be
    // registered together without two classes sharing a key.
    // fallback for unknown question types
    QuestionFactoryImpl.getInstance().register(-1, EmptyQuestionView::class.java)
}

/**
 * Registers only the -1 fallback and no real question type. Calling it alone leaves every positive
 * key without a view of its own in the factory.
 */
fun initLearnQuestionConfig() {
    // fallback for unknown question types
    QuestionFactoryImpl.getInstance().register(-1, EmptyQuestionView::class.java)
}

//init base config v3
fun initQuestionConfigV3() {
    // Every v3 entry uses the three-argument form, which pairs a view with a regulation class.
    // Each key appears once in this function, so the order of the lines, which is not numeric,
    // decides no overlap.
    QuestionFactoryImpl.getInstance().register(118, QPoetryAndPaintMapQuestionView::class.java, BaseRegulation.OptionsRegulation::class.java)
    QuestionFactoryImpl.getInstance().register(117, QReadOnSmallStageView::class.java, BaseRegulation.ReadOnSmallStageConfig::class.java)
    QuestionFactoryImpl.getInstance().register(101, QChoiceHasBoardView::class.java, BaseRegulation.ChoiceHasBoardConfig::class.java)
    QuestionFactoryImpl.getInstance().register(102, QChoiceNoBoardView::class.java, BaseRegulation.ChoiceNoBoardConfig::class.java)
    // Keys 103 and 104 register the same view and config pair. Key 115 shares VoiceConfig but uses
    // a different view, so one regulation class can serve several views.
    QuestionFactoryImpl.getInstance().register(103, QVoiceView::class.java, BaseRegulation.VoiceConfig::class.java)
    QuestionFactoryImpl.getInstance().register(115, QVoiceSpeakView::class.java, BaseRegulation.VoiceConfig::class.java)
    QuestionFactoryImpl.getInstance().register(104, QVoiceView::class.java, BaseRegulation.VoiceConfig::class.java)
    QuestionFactoryImpl.getInstance().register(105, QLearnCharacterView::class.java, BaseRegulation.LearnCharacterConfig::class.java)
    QuestionFactoryImpl.getInstance().register(106, QReadCharacterView::class.java, BaseRegulation.ReadCharacterConfig::class.java)
    QuestionFactoryImpl.getInstance().register(107, QBubbleView::class.java, BaseRegulation.BubbleConfig::class.java)
    QuestionFactoryImpl.getInstance().register(108, QWriterView::class.java, BaseRegulation.WriteWordRegulation::class.java)
    QuestionFactoryImpl.getInstance().register(109, QReadPoemQuestionView::class.java, BaseRegulation.RReadPoem::class.java)
    QuestionFactoryImpl.getInstance().register(111, QHitHandView::class.java, BaseRegulation.HitHandConfig::class.java)
    QuestionFactoryImpl.getInstance().register(112, QLightInteractionView::class.java, BaseRegulation.LightInteractionConfig::class.java)
    // Key -5 is a second negative key, separate from the -1 fallback. It registers the container
    // view with its own regulation class. The inner video view gets its own key, 114, on the next
    // line.
    QuestionFactoryImpl.getInstance().register(-5, QVideoReadPoemContainerView::class.java, BaseRegulation.VideoContainerRegulation::class.java)
    QuestionFactoryImpl.getInstance().register(114, QVideoReadPoemView::class.java, BaseRegulation.RVideoReadPoem::class.java)

    // fallback for unknown question types
    QuestionFactoryImpl.getInstance().register(-1, EmptyQuestionView::class.java)
}
