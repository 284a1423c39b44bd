package com.baijiahulian.maodou.course.question2

/** The kind of question a regulation was read as, set by RegulationParser */
enum class QuestionType {
    TYPE_VOICE, CHOICE_HAS_BOARD, CHOICE_NO_BOARD, LEARN_WORD, READ_WORD, WRITE_WORD, READ_POEM, BUBBLE, HITHANDS,
    VIDEO_CONTAINER, VIDEO_READ_POEM, LIGHT
}

/** How a voice question is laid out: on a board or not, over a background or not */
enum class VoiceBoardType {
    TYPE_BOARD_BG, TYPE_NOBOARD_BG, TYPE_BOARD_NOBG, TYPE_NOBOARD_NOBG
}

/** The regulation of a type registered without one of its own */
class DefaultQuestionRegulation : BaseRegulation()

/** The regulation of a type nothing is registered for */
class EmptyQuestionRegulation : BaseRegulation()
