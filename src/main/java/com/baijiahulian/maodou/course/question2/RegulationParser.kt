/*
 * Turns a Question's loosely typed item lists into the typed fields of a BaseRegulation subclass,
 * and works out from that regulation the time at which the question should be posted.
 * parseRegulation copies the common ids onto the regulation, looks up which regulation class the
 * question's type id maps to, tags the regulation with a QuestionType and hands it to the matching
 * private parser. Each parser walks question.questionItems, question.timestamps and the option
 * groups, compares every param's type with a CourseItemType value, and copies the param's string,
 * or a number parsed from it, into the regulation. getPostTime switches on the QuestionType that
 * parseRegulation sets, so it gives a real time only after parseRegulation has filled a regulation
 * object that the caller passed in. getPostTimeByQuestion runs both steps in that order.
 */
package com.baijiahulian.maodou.course.question2

import android.text.TextUtils
import com.ixtavan.ei.common.logging.FileLogger
import com.baijiahulian.maodou.course.model.ChoiceOption
import com.baijiahulian.maodou.course.question2.BaseRegulation.BubbleConfig
import com.baijiahulian.maodou.course.question2.BaseRegulation.ChoiceHasBoardConfig
import com.baijiahulian.maodou.course.question2.BaseRegulation.ChoiceNoBoardConfig
import com.baijiahulian.maodou.course.question2.BaseRegulation.HitHandConfig
import com.baijiahulian.maodou.course.question2.BaseRegulation.LearnCharacterConfig
import com.baijiahulian.maodou.course.question2.BaseRegulation.LightInteractionConfig
import com.baijiahulian.maodou.course.question2.BaseRegulation.OptionsRegulation
import com.baijiahulian.maodou.course.question2.BaseRegulation.RReadPoem
import com.baijiahulian.maodou.course.question2.BaseRegulation.RVideoReadPoem
import com.baijiahulian.maodou.course.question2.BaseRegulation.ReadCharacterConfig
import com.baijiahulian.maodou.course.question2.BaseRegulation.ReadOnSmallStageConfig
import com.baijiahulian.maodou.course.question2.BaseRegulation.VideoContainerRegulation
import com.baijiahulian.maodou.course.question2.BaseRegulation.VoiceConfig
import com.baijiahulian.maodou.course.question2.BaseRegulation.WriteWordRegulation
import com.baijiahulian.maodou.course.resource.CourseItemType
import com.baijiahulian.maodou.course.resource.Question
import java.util.ArrayList

/**
 * Holds no state of its own. Every call reads the Question it is given and writes into the
 * regulation it is given, so results depend only on those two objects.
 */
object RegulationParser {

    /**
     * Fills the regulation in place and returns that same object, or a factory-made one when none
     * was passed. A type-specific branch runs only when two things agree: the class the factory
     * maps the type id to, and the runtime type of the caller's object. A regulation whose class
     * differs from the mapping gets only the common fields.
     */
    fun parseRegulation(question: Question, regulation: BaseRegulation?): BaseRegulation {
        val _regulation = regulation
                ?: QuestionFactoryImpl.getInstance().getBaseQuestionRegulation(question.getQuestionId(), question.getQTypeId())
        // When regulation is non-null, baseQRegulation is the very same object. That is why each
        // branch can test regulation with `is` and then cast baseQRegulation without failing.
        val baseQRegulation = _regulation
        // Common ids are written before the type switch, so even a type with no matching branch
        // returns with its type, question, subject and level ids set.
        fillCommonFields(question, baseQRegulation)
        // Type-specific fields are only filled when a regulation instance was passed in.
        when (QuestionFactoryImpl.getInstance().getRegulationClass(question.getQTypeId())) {
            // This branch and the ReadOnSmallStageConfig branch set no QuestionType. getPostTime
            // therefore depends on whatever questionType these objects already hold.
            OptionsRegulation::class.java -> {
                if (regulation is OptionsRegulation) {
                    parseOptionsRegulation(question, regulation)
                }
            }
            ReadOnSmallStageConfig::class.java -> {
                if (regulation is ReadOnSmallStageConfig) {
                    val readOnSmallStageRegulation = baseQRegulation as ReadOnSmallStageConfig
                    parseSmallStageRegulation(question, readOnSmallStageRegulation)
                }
            }
            RReadPoem::class.java -> {
                if (regulation is RReadPoem) {
                    // getPostTime switches on this QuestionType. READ_POEM makes it read
                    // RReadPoem.timestamp, which parseReadPoemRegulation fills just below.
                    regulation.setQuestionType(QuestionType.READ_POEM)
                    val rReadPoem = baseQRegulation as RReadPoem
                    parseReadPoemRegulation(question, rReadPoem)
                }
            }
            VoiceConfig::class.java -> {
                if (regulation is VoiceConfig) {
                    // TYPE_VOICE makes getPostTime pick readyTimestamp or startTimestamp depending
                    // on hasBoard. Both are filled by parseVoiceRegulation.
                    regulation.setQuestionType(QuestionType.TYPE_VOICE)
                    val voiceContent = baseQRegulation as VoiceConfig
                    parseVoiceRegulation(question, voiceContent)
                }
            }
            ChoiceHasBoardConfig::class.java -> {
                if (regulation is ChoiceHasBoardConfig) {
                    regulation.setQuestionType(QuestionType.CHOICE_HAS_BOARD)
                    val regulation2 = baseQRegulation as ChoiceHasBoardConfig
                    parseChoiceHasBoardRegulation(question, regulation2)
                }
            }
            ChoiceNoBoardConfig::class.java -> {
                if (regulation is ChoiceNoBoardConfig) {
                    // CHOICE_NO_BOARD makes getPostTime read readyTimestamp rather than timestamp,
                    // because parseChoiceNoBoardRegulation never fills a plain TIMESTAMP.
                    regulation.setQuestionType(QuestionType.CHOICE_NO_BOARD)
                    val content = baseQRegulation as ChoiceNoBoardConfig
                    parseChoiceNoBoardRegulation(question, content)
                }
            }
            ReadCharacterConfig::class.java -> {
                if (regulation is ReadCharacterConfig) {
                    regulation.setQuestionType(QuestionType.READ_WORD)
                    val readChar = baseQRegulation as ReadCharacterConfig
                    parseReadWordRegulation(question, readChar)
                }
            }
            LearnCharacterConfig::class.java -> {
                if (regulation is LearnCharacterConfig) {
                    regulation.setQuestionType(QuestionType.LEARN_WORD)
                    val learnChar = baseQRegulation as LearnCharacterConfig
                    parseLearnWordRegulation(question, learnChar)
                }
            }
            WriteWordRegulation::class.java -> {
                if (regulation is WriteWordRegulation) {
                    regulation.setQuestionType(QuestionType.WRITE_WORD)
                    val writeChar = baseQRegulation as WriteWordRegulation
                    parseWriteWordRegulation(question, writeChar)
                }
            }
            HitHandConfig::class.java -> {
                if (regulation is HitHandConfig) {
                    regulation.setQuestionType(QuestionType.HITHANDS)
                    val content = baseQRegulation as HitHandConfig
                    parseHitHandsRegulation(question, content)
                }
            }
            BubbleConfig::class.java -> {
                if (regulation is BubbleConfig) {
                    regulation.setQuestionType(QuestionType.BUBBLE)
                    val bubbleConfig = baseQRegulation as BubbleConfig
                    parseBubbleRegulation(question, bubbleConfig)
                }
            }
            VideoContainerRegulation::class.java -> {
                if (regulation is VideoContainerRegulation) {
                    // VIDEO_CONTAINER has no branch in getPostTime, so this question type always
                    // posts at -1 there.
                    regulation.setQuestionType(QuestionType.VIDEO_CONTAINER)
                    val videoContainre = baseQRegulation as VideoContainerRegulation
                    parseVideoContainerRegulation(question, videoContainre)
                }
            }
            RVideoReadPoem::class.java -> {
                if (regulation is RVideoReadPoem) {
                    // VIDEO_READ_POEM makes getPostTime read skipTimestamp. That value comes from
                    // questionItems, not from the timestamps list.
                    regulation.setQuestionType(QuestionType.VIDEO_READ_POEM)
                    val videoReadPoem = baseQRegulation as RVideoReadPoem
                    parseVideoReadPoemRegulation(question, videoReadPoem)
                }
            }
            LightInteractionConfig::class.java -> {
                if (regulation is LightInteractionConfig) {
                    // LIGHT also has no branch in getPostTime. The timestamp parsed below is
                    // stored but not used for the post time.
                    regulation.setQuestionType(QuestionType.LIGHT)
                    val lightInteractionConfig = baseQRegulation as LightInteractionConfig
                    parseLightInteractionRegulation(question, lightInteractionConfig)
                }
            }
        }
        // The caller gets back the same instance it passed in, already mutated. Callers that
        // ignore the return value still see the filled fields.
        return baseQRegulation
    }

    /**
     * Copies the four ids with the Question getters. It runs for every regulation, whether or not
     * a type-specific parser follows.
     */
    private fun fillCommonFields(question: Question, cRegulation: BaseRegulation) {
        cRegulation.setQTypeId(question.getQTypeId())
        cRegulation.setQuestionId(question.getQuestionId())
        cRegulation.setSubjectId(question.getSubjectId())
        cRegulation.setLevelId(question.getLevelId())
    }

    /**
     * Builds one ChoiceOption per answer group and appends it to regulation.options. Inside each
     * group, the params of type image, text and audio fill the option's matching field, and a
     * later param of the same type overwrites an earlier one.
     */
    private fun parseOptionsRegulation(question: Question, regulation: OptionsRegulation) {
        for (answerGroup in question.getGroups()) {
            val option = ChoiceOption()
            var i = 0
            val len = answerGroup.getParams().size
            while (i < len) {
                val param = answerGroup.getParams().get(i)
                if (param.type == CourseItemType.SELECTIMAGE.value) {
                    option.image = param.value
                } else if (param.type == CourseItemType.SELECTTEXT.value) {
                    option.text = param.value
                } else if (param.type == CourseItemType.SELECTAUDIO.value) {
                    option.audio = param.value
                }
                // The answer is parsed once per param, so a group with no params leaves index
                // unset. A non-numeric answer falls back to the loop position, and the last pass
                // wins: answer "A" with three params ends with index 2, while answer "1" gives
                // index 1.
                try {
                    option.index = Integer.parseInt(answerGroup.getAnswer())
                } catch (e: Exception) {
                    option.index = i
                    e.printStackTrace()
                }

                i++
            }
            // Options are appended to the existing list, not put in a new one. Parsing the same
            // regulation twice adds every group again.
            regulation.options.add(option)
        }

        val timestamps = question.timestamps
        // The last TIMESTAMP param wins. Long.valueOf is not wrapped in a try here, so a
        // non-numeric value throws out of parseRegulation.
        for (courseParam in timestamps) {
            if (courseParam.type == CourseItemType.TIMESTAMP.value) {
                regulation.timestamp = java.lang.Long.valueOf(courseParam.value)
            }
        }

    }

    /**
     * Neither list is null-checked and no parse is guarded. A null list or a non-numeric timestamp
     * throws to the caller instead of being skipped.
     */
    private fun parseSmallStageRegulation(question: Question, regulation: ReadOnSmallStageConfig) {
        for (param in question.questionItems) {
            if (param.type == CourseItemType.QAUDIO.value) {
                regulation.questionAudio = param.value
            }
        }
        // Each of the four timestamp kinds keeps the last matching param. Kinds that are absent
        // leave their field as the regulation already had it.
        for (param in question.timestamps) {
            if (param.type == CourseItemType.READYTIMESTAMP.value) {
                regulation.readyTimestamp = java.lang.Long.valueOf(param.value)
            } else if (param.type == CourseItemType.STARTTIMESTAMP.value) {
                regulation.startTimestamp = java.lang.Long.valueOf(param.value)
            } else if (param.type == CourseItemType.STOPTIMESTAMP.value) {
                regulation.stopTimestamp = java.lang.Long.valueOf(param.value)
            } else if (param.type == CourseItemType.PRODUCTTIMESTAMP.value) {
                regulation.productTimestamp = java.lang.Long.valueOf(param.value)
            }

        }
    }

    /**
     * Both lists are null-checked, and a bad number only prints a stack trace. A failed field
     * keeps its earlier value while the other fields still fill.
     */
    private fun parseReadPoemRegulation(question: Question, regulation: RReadPoem) {
        if (question.questionItems != null) {
            for (param in question.questionItems) {
                if (param.type == CourseItemType.QAUDIO.value) {
                    regulation.audio = param.value
                } else if (param.type == CourseItemType.QTEXT.value) {
                    regulation.text = param.value
                } else if (param.type == CourseItemType.QIMAGE.value) {
                    regulation.image = param.value
                } else if (param.type == CourseItemType.TOTALDURATION.value) {
                    try {
                        // TOTALDURATION is stored as half its parsed value as a Double: "30"
                        // becomes 15.0 and "7" becomes 3.5.
                        regulation.duration = java.lang.Double.valueOf(param.value) / 2
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }

                } else if (param.type == CourseItemType.QJSON.value) {
                    regulation.json = param.value
                }
            }
        }
        // Only TIMESTAMP is read, and getPostTime returns that value for READ_POEM.
        if (question.timestamps != null) {
            for (param in question.timestamps) {
                if (param.type == CourseItemType.TIMESTAMP.value) {
                    try {
                        regulation.timestamp = java.lang.Long.valueOf(param.value)
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }

                }
            }
        }
    }

    /**
     * Fills the voice regulation's media, duration, video state and timestamps, then picks a
     * VoiceBoardType from the hasBoard and hasBoardBg flags. This method reads those two flags but
     * never writes them, so they must already be set on the object before parsing.
     */
    private fun parseVoiceRegulation(question: Question, regulation: VoiceConfig) {
        if (question.questionItems != null) {
            for (param in question.questionItems) {
                if (param.type == CourseItemType.QAUDIO.value) {
                    regulation.audio = param.value
                } else if (param.type == CourseItemType.QTEXT.value) {
                    regulation.text = param.value
                } else if (param.type == CourseItemType.QIMAGE.value) {
                    regulation.image = param.value
                    // hasImage goes true only when a QIMAGE param is present. It is never set back
                    // to false here.
                    regulation.hasImage = true
                } else if (param.type == CourseItemType.TOTALDURATION.value) {
                    try {
                        // As for read-poem, the duration is halved: "20" becomes 10.0.
                        regulation.duration = java.lang.Double.valueOf(param.value) / 2
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }

                } else if (param.type == CourseItemType.VIDEOSTATE.value) {
                    try {
                        regulation.videoState = Integer.parseInt(param.value)
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }

                }
                // This runs once per question item, so with an empty items list hasBoardFlag is
                // never copied from hasBoard. It only ever turns the flag on and never off.
                if (regulation.hasBoard) {
                    regulation.hasBoardFlag = true
                }
            }
        }
        if (question.timestamps != null) {
            for (param in question.timestamps) {
                if (param.type == CourseItemType.TIMESTAMP.value) {
                    try {
                        regulation.timestamp = java.lang.Long.valueOf(param.value)
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }

                } else if (param.type == CourseItemType.STARTTIMESTAMP.value) {
                    try {
                        regulation.startTimestamp = java.lang.Long.valueOf(param.value)
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }

                } else if (param.type == CourseItemType.READYTIMESTAMP.value) {
                    // readyFlag is set after the try block, so it becomes true even when the value
                    // fails to parse and readyTimestamp keeps its old value.
                    try {
                        regulation.readyTimestamp = java.lang.Long.valueOf(param.value)
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }

                    regulation.readyFlag = true
                }
            }
        }
        // Picks the board type from the two flags, board-and-background first. For example,
        // hasBoard=false and hasBoardBg=true gives TYPE_NOBOARD_BG, and both false gives
        // TYPE_NOBOARD_NOBG.
        if (regulation.hasBoard && regulation.hasBoardBg) {
            regulation.type = VoiceBoardType.TYPE_BOARD_BG
        } else if (regulation.hasBoardBg) {
            regulation.type = VoiceBoardType.TYPE_NOBOARD_BG
        } else if (regulation.hasBoard) {
            regulation.type = VoiceBoardType.TYPE_BOARD_NOBG
        } else {
            // hasVideo is only turned on in the no-board, no-background case, and only when
            // videoState parsed to exactly 1. In the other three cases videoState does not affect
            // hasVideo here.
            if (regulation.videoState == 1) {
                regulation.setHasVideo(true)
            }
            regulation.type = VoiceBoardType.TYPE_NOBOARD_NOBG
        }
    }

    /**
     * Fills the question media, the timestamp and three parallel option lists. Empty strings are
     * skipped throughout. questionItems, timestamps and groups are not null-checked, so any of
     * them being null throws.
     */
    private fun parseChoiceHasBoardRegulation(question: Question, regulation: ChoiceHasBoardConfig) {
        FileLogger.debug("QRegulationManager", "parseChoiceHasBoardRegulation question:$question")
        for (param in question.questionItems) {
            if (param.type == CourseItemType.QAUDIO.value) {
                if (!TextUtils.isEmpty(param.value)) {
                    regulation.audio = param.value
                }
            } else if (param.type == CourseItemType.QTEXT.value) {
                if (!TextUtils.isEmpty(param.value)) {
                    regulation.text = param.value
                    regulation.hasText = true
                    // Whichever of a non-empty QTEXT or QIMAGE comes last in questionItems decides
                    // hasBoardFlag: text sets it true and image sets it false. Both set hasText
                    // true.
                    regulation.setHasBoardFlag(true)
                }
            } else if (param.type == CourseItemType.QIMAGE.value) {
                if (!TextUtils.isEmpty(param.value)) {
                    regulation.image = param.value
                    regulation.hasText = true
                    regulation.setHasBoardFlag(false)
                }
            }
        }
        for (param in question.timestamps) {
            if (param.type == CourseItemType.TIMESTAMP.value) {
                try {
                    regulation.timestamp = java.lang.Long.valueOf(param.value)
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }

            }
        }
        // New lists are built on every call and assigned at the end, replacing any earlier lists
        // instead of appending to them.
        val optionTexts = ArrayList<String>()
        val optionAudios = ArrayList<String>()
        val optionImages = ArrayList<String>()
        for (group in question.groups) {
            for (courseParam in group.params) {
                if (courseParam.type == CourseItemType.SELECTTEXT.value) {
                    if (!TextUtils.isEmpty(courseParam.value)) {
                        optionTexts.add(courseParam.value)
                        // hasOptionText follows the last non-empty text or image option across all
                        // groups. Text ends up true, image ends up false.
                        regulation.setHasOptionText(true)
                        // groupType 1 marks the answer group. If it holds both a text and an
                        // image, the later param's value becomes the answer text.
                        if (group.groupType == 1) {
                            regulation.setAnswerText(courseParam.value)
                        }
                    }
                } else if (courseParam.type == CourseItemType.SELECTAUDIO.value) {
                    if (!TextUtils.isEmpty(courseParam.value)) {
                        optionAudios.add(courseParam.value)
                    }
                } else if (courseParam.type == CourseItemType.SELECTIMAGE.value) {
                    if (!TextUtils.isEmpty(courseParam.value)) {
                        regulation.setHasOptionText(false)
                        optionImages.add(courseParam.value)
                        if (group.groupType == 1) {
                            regulation.setAnswerText(courseParam.value)
                        }
                    }
                }
            }
        }
        regulation.optionAudios = optionAudios
        regulation.optionImages = optionImages
        regulation.optionTexts = optionTexts
    }

    /**
     * Mirrors the board-choice parser but reads subject, an integer duration, start and ready
     * timestamps, and unselected images. questionItems, timestamps and groups are not
     * null-checked.
     */
    private fun parseChoiceNoBoardRegulation(question: Question, regulation: ChoiceNoBoardConfig) {
        FileLogger.debug("QRegulationManager", "parseChoiceNoBoardRegulation question:$question")
        for (param in question.questionItems) {
            if (param.type == CourseItemType.QAUDIO.value) {
                if (!TextUtils.isEmpty(param.value)) {
                    regulation.audio = param.value
                }
            } else if (param.type == CourseItemType.QTEXT.value) {
                if (!TextUtils.isEmpty(param.value)) {
                    regulation.text = param.value
                    regulation.hasText = true
                    regulation.setHasBoardFlag(true)
                }
            } else if (param.type == CourseItemType.QIMAGE.value) {
                if (!TextUtils.isEmpty(param.value)) {
                    regulation.image = param.value
                }
            } else if (param.type == CourseItemType.QIMAGE.value) {
                if (!TextUtils.isEmpty(param.value)) {
                    regulation.boardImage = param.value
                    regulation.hasText = true
                    regulation.setHasBoardFlag(false)
                }
            } else if (param.type == CourseItemType.QSUBJECT.value) {
                try {
                    regulation.subject = Integer.parseInt(param.value)
                    // The value is parsed twice. If the first parse fails, neither subject nor
                    // isSubjectTwo changes. For "2", subject is 2 and isSubjectTwo is true. For
                    // "3", subject is 3 and isSubjectTwo is false.
                    regulation.isSubjectTwo = Integer.parseInt(param.value) == 2
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }

            } else if (param.type == CourseItemType.TOTALDURATION.value) {
                try {
                    // Unlike the read-poem and voice parsers, the duration here is stored as a
                    // whole Int and not halved. "12.5" fails to parse and leaves duration
                    // unchanged.
                    regulation.duration = Integer.parseInt(param.value)
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }

            }
        }
        // No plain TIMESTAMP is read here. getPostTime uses readyTimestamp for CHOICE_NO_BOARD.
        for (param in question.timestamps) {
            if (param.type == CourseItemType.STARTTIMESTAMP.value) {
                try {
                    regulation.startTimestamp = java.lang.Long.valueOf(param.value)
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }

            } else if (param.type == CourseItemType.READYTIMESTAMP.value) {
                try {
                    regulation.readyTimestamp = java.lang.Long.valueOf(param.value)
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }

            }
        }
        // Four fresh lists replace the regulation's earlier ones. unselectImages is filled only
        // from UNSELECTIMAGE params and does not change hasOptionText or the answer text.
        val optionTexts = ArrayList<String>()
        val optionAudios = ArrayList<String>()
        val optionImages = ArrayList<String>()
        val unselectImages = ArrayList<String>()
        for (group in question.groups) {
            for (copurseParam in group.params) {
                if (copurseParam.type == CourseItemType.SELECTTEXT.value) {
                    if (!TextUtils.isEmpty(copurseParam.value)) {
                        optionTexts.add(copurseParam.value)
                        regulation.setHasOptionText(true)
                        if (group.groupType == 1) {
                            regulation.setAnswerText(copurseParam.value)
                        }
                    }
                } else if (copurseParam.type == CourseItemType.SELECTAUDIO.value) {
                    if (!TextUtils.isEmpty(copurseParam.value)) {
                        optionAudios.add(copurseParam.value)
                    }
                } else if (copurseParam.type == CourseItemType.SELECTIMAGE.value) {
                    if (!TextUtils.isEmpty(copurseParam.value)) {
                        // As in the board parser, the last non-empty text or image option decides
                        // hasOptionText, and an image in the groupType 1 group becomes the answer
                        // text.
                        regulation.setHasOptionText(false)
                        optionImages.add(copurseParam.value)
                        if (group.groupType == 1) {
                            regulation.setAnswerText(copurseParam.value)
                        }
                    }
                } else if (copurseParam.type == CourseItemType.UNSELECTIMAGE.value) {
                    if (!TextUtils.isEmpty(copurseParam.value)) {
                        unselectImages.add(copurseParam.value)
                    }
                }
            }
        }
        regulation.optionAudios = optionAudios
        regulation.unselectImages = unselectImages
        regulation.optionTexts = optionTexts
        regulation.optionImages = optionImages
    }

    /**
     * Keeps the last QTEXT and QAUDIO values and the last parseable TIMESTAMP. Null lists are
     * skipped.
     */
    private fun parseReadWordRegulation(question: Question, regulation: ReadCharacterConfig) {
        if (question.questionItems != null) {
            for (param in question.questionItems) {
                if (param.type == CourseItemType.QTEXT.value) {
                    regulation.text = param.value
                } else if (param.type == CourseItemType.QAUDIO.value) {
                    regulation.audio = param.value
                }
            }
        }
        if (question.timestamps != null) {
            for (param in question.timestamps) {
                if (param.type == CourseItemType.TIMESTAMP.value) {
                    try {
                        regulation.timestamp = java.lang.Long.valueOf(param.value)
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }

                }
            }
        }
    }

    /**
     * Reads only the text and the timestamp. Null lists are skipped, and a bad timestamp keeps the
     * previous value.
     */
    private fun parseWriteWordRegulation(question: Question, regulation: WriteWordRegulation) {
        if (question.questionItems != null) {
            for (param in question.questionItems) {
                if (param.type == CourseItemType.QTEXT.value) {
                    regulation.text = param.value
                }
            }
        }
        if (question.timestamps != null) {
            for (param in question.timestamps) {
                if (param.type == CourseItemType.TIMESTAMP.value) {
                    try {
                        regulation.timestamp = java.lang.Long.valueOf(param.value)
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }

                }
            }
        }
    }

    /**
     * Fills text, timestamp, the option lists from groups, and the answer text and audio from
     * answerGroups.
     */
    private fun parseLearnWordRegulation(question: Question, regulation: LearnCharacterConfig) {
        if (question.questionItems != null) {
            for (param in question.questionItems) {
                if (param.type == CourseItemType.QTEXT.value) {
                    regulation.text = param.value
                }
            }
        }
        if (question.timestamps != null) {
            for (param in question.timestamps) {
                if (param.type == CourseItemType.TIMESTAMP.value) {
                    try {
                        regulation.timestamp = java.lang.Long.valueOf(param.value)
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }

                }
            }
        }
        val optionTexts = ArrayList<String>()
        val optionAudios = ArrayList<String>()
        val optionImages = ArrayList<String>()
        // Unlike the choice parsers, empty option values are added too. The three lists can
        // therefore hold empty strings, and their lengths depend only on how many params of each
        // type appear.
        if (question.groups != null) {
            for (group in question.groups) {
                if (group.params != null) {
                    for (copurseParam in group.params) {
                        if (copurseParam.type == CourseItemType.SELECTTEXT.value) {
                            optionTexts.add(copurseParam.value)
                        } else if (copurseParam.type == CourseItemType.SELECTAUDIO.value) {
                            optionAudios.add(copurseParam.value)
                        } else if (copurseParam.type == CourseItemType.SELECTIMAGE.value) {
                            optionImages.add(copurseParam.value)
                        }
                    }
                }
            }
        }
        regulation.optionAudios = optionAudios
        regulation.optionImages = optionImages
        regulation.optionTexts = optionTexts
        // The answer comes from answerGroups, not groups. This list is not null-checked, so a null
        // answerGroups throws after the option lists have already been assigned.
        for (group in question.answerGroups) {
            if (group.groupType == 1) {
                for (copurseParam in group.params) {
                    if (copurseParam.type == CourseItemType.SELECTTEXT.value) {
                        regulation.answerText = copurseParam.value
                    } else if (copurseParam.type == CourseItemType.SELECTAUDIO.value) {
                        regulation.answerAudio = copurseParam.value
                    }
                }
            }
        }
    }

    /**
     * Reads the last QAUDIO value. For the timestamp, the first TIMESTAMP param wins, not the last
     * as in the other parsers. A value that toLongOrNull cannot parse is skipped silently without
     * a stack trace.
     */
    private fun parseBubbleRegulation(question: Question, regulation: BubbleConfig) {
        if (question.questionItems != null) {
            for (param in question.questionItems) {
                if (param.type == CourseItemType.QAUDIO.value) {
                    regulation.audio = param.value
                }
            }
        }
        // getPostTime times the bubbles from their TIMESTAMP like every other type
        question.timestamps?.firstOrNull { it.type == CourseItemType.TIMESTAMP.value }?.value?.toLongOrNull()?.let { regulation.timestamp = it }
    }

    /**
     * Only the TIMESTAMP is read, and getPostTime returns it for HITHANDS.
     */
    private fun parseHitHandsRegulation(question: Question, regulation: HitHandConfig) {
        if (question.timestamps != null) {
            for (param in question.timestamps) {
                if (param.type == CourseItemType.TIMESTAMP.value) {
                    try {
                        regulation.timestamp = java.lang.Long.valueOf(param.value)
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }

                }
            }
        }
    }

    /**
     * Reads the timestamp, the stop timestamp, the integer position and size, three animation
     * strings, the voice and the mask flag. timestamps is null-checked, but questionItems is not.
     */
    private fun parseLightInteractionRegulation(question: Question, regulation: LightInteractionConfig) {
        if (question.timestamps != null) {
            for (param in question.timestamps) {
                if (param.type == CourseItemType.TIMESTAMP.value) {
                    try {
                        regulation.timestamp = java.lang.Long.valueOf(param.value)
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }

                } else if (param.type == CourseItemType.STOPTIMESTAMP.value) {
                    try {
                        regulation.stopTimestamp = java.lang.Long.valueOf(param.value)
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }

                }
            }
        }
        for (param in question.questionItems) {
            if (param.type == CourseItemType.QPOSITIONX.value) {
                try {
                    // A value such as "12.5" or "" fails here, and positionX keeps its previous
                    // value. The same holds for Y, width and height.
                    regulation.positionX = Integer.parseInt(param.value)
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }

            } else if (param.type == CourseItemType.QPOSITIONY.value) {
                try {
                    regulation.positionY = Integer.parseInt(param.value)
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }

            } else if (param.type == CourseItemType.QPOSITIONW.value) {
                try {
                    regulation.width = Integer.parseInt(param.value)
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }

            } else if (param.type == CourseItemType.QPOSITIONH.value) {
                try {
                    regulation.height = Integer.parseInt(param.value)
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }

            } else if (param.type == CourseItemType.QLOTTIEREADY.value) {
                regulation.lottieReady = param.value
            } else if (param.type == CourseItemType.QLOTTIELOOP.value) {
                regulation.lottieLoop = param.value
            } else if (param.type == CourseItemType.QLOTTIEFINISH.value) {
                regulation.lottieFinish = param.value
            } else if (param.type == CourseItemType.QVOICE.value) {
                regulation.voice = param.value
            } else if (param.type == CourseItemType.QMASK.value) {
                // Only the exact lowercase string "true" turns the mask on. "TRUE", "1" and null
                // all set it false.
                regulation.setMask(param.value == "true")
            }
        }

    }

    /**
     * Only the TIMESTAMP is read. Because getPostTime has no VIDEO_CONTAINER branch, this value
     * does not affect the post time.
     */
    private fun parseVideoContainerRegulation(question: Question, regulation: VideoContainerRegulation) {
        if (question.timestamps != null) {
            for (param in question.timestamps) {
                if (param.type == CourseItemType.TIMESTAMP.value) {
                    try {
                        regulation.timestamp = java.lang.Long.valueOf(param.value)
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }

                }
            }
        }
    }

    private fun parseVideoReadPoemRegulation(question: Question, regulation: RVideoReadPoem) {
        // These ids are written again from qId and qTypeId. They overwrite the values that
        // fillCommonFields set from the getters a moment earlier.
        regulation.questionId = question.qId
        regulation.qTypeId = question.qTypeId
        for (param in question.questionItems) {
            if (param.type == CourseItemType.QJSON.value) {
                regulation.json = param.value
            } else if (param.type == CourseItemType.QAUDIO.value) {
                regulation.audio = param.value
            } else if (param.type == CourseItemType.QTEXT.value) {
                regulation.text = param.value
            } else if (param.type == CourseItemType.QWRONGANSWER.value) {
                regulation.wrongAnswer = param.value
            } else if (param.type == CourseItemType.SKIPTIMESTAMP.value) {
                try {
                    regulation.skipTimestamp = java.lang.Long.valueOf(param.value)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
        for (param in question.timestamps) {
            if (param.type == CourseItemType.SUBTITLEREADYTIMESTAMP.value) {
                try {
                    regulation.subtitleReadyTimestamp = java.lang.Long.valueOf(param.value)
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }

            } else if (param.type == CourseItemType.SUBTITLESTARTTIMESTAMP.value) {
                // setSubtitleStartTimestamp receives the same parsed Long value that the
                // neighbouring branches assign through properties.
                try {
                    regulation.setSubtitleStartTimestamp(java.lang.Long.valueOf(param.value))
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }

            } else if (param.type == CourseItemType.STARTTIMESTAMP.value) {
                try {
                    regulation.startTimestamp = java.lang.Long.valueOf(param.value)
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }

            } else if (param.type == CourseItemType.STOPTIMESTAMP.value) {
                try {
                    regulation.stopTimestamp = java.lang.Long.valueOf(param.value)
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }

            } else if (param.type == CourseItemType.PRODUCTTIMESTAMP.value) {
                try {
                    regulation.productTimestamp = java.lang.Long.valueOf(param.value)
                    // Also writes the timestamp back onto the input Question in normalised form,
                    // for example "0500" becomes "500". This is the only parser here that changes
                    // the Question.
                    question.productTimestamp = param.value.toLong().toString()
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }

            }
        }
    }

    /**
     * Gets a new regulation for the question's ids and fills it through parseRegulation. Because a
     * non-null object is passed in, the type-specific parser and the setQuestionType call both run
     * before getPostTime reads the result.
     */
    fun getPostTimeByQuestion(question: Question): Long {
        val regulation = QuestionFactoryImpl.getInstance().getBaseQuestionRegulation(question.questionId, question.qTypeId)
        parseRegulation(question, regulation)

        // parseRegulation's return value is ignored. That is correct only because it fills and
        // returns this same object.
        return getPostTime(regulation)
    }

    /**
     * Returns the timestamp that marks when the question is posted, chosen by questionType. It
     * returns -1 for a null regulation, for a type with no branch such as LIGHT or
     * VIDEO_CONTAINER, or when the object's class does not match its type.
     */
    fun getPostTime(regulation: BaseRegulation?): Long {
        if (regulation == null) return -1
        val type = regulation.questionType
        var time = -1L
        when (type) {
            QuestionType.TYPE_VOICE -> {
                if (regulation is VoiceConfig) {
                    // A voice question with a board posts at its ready time, and one without a
                    // board posts at its start time. For example, hasBoard=true with
                    // readyTimestamp 4000 returns 4000.
                    if (regulation.hasBoard) {
                        time = regulation.readyTimestamp
                    } else {
                        time = regulation.startTimestamp
                    }
                }
            }
            QuestionType.CHOICE_HAS_BOARD -> {
                if (regulation is ChoiceHasBoardConfig) {
                    time = regulation.timestamp
                }
            }
            // Reads readyTimestamp, because the no-board choice parser never fills a plain
            // timestamp.
            QuestionType.CHOICE_NO_BOARD -> {
                if (regulation is ChoiceNoBoardConfig) {
                    time = regulation.readyTimestamp
                }
            }
            QuestionType.LEARN_WORD -> {
                if (regulation is LearnCharacterConfig) {
                    time = regulation.timestamp
                }
            }
            QuestionType.READ_WORD -> {
                if (regulation is ReadCharacterConfig) {
                    time = regulation.timestamp
                }
            }
            QuestionType.WRITE_WORD -> {
                if (regulation is WriteWordRegulation) {
                    time = regulation.timestamp
                }
            }
            QuestionType.READ_POEM -> {
                if (regulation is RReadPoem) {
                    time = regulation.timestamp
                }
            }
            QuestionType.BUBBLE -> {
                if (regulation is BubbleConfig) {
                    time = regulation.timestamp
                }
            }
            QuestionType.HITHANDS -> {
                if (regulation is HitHandConfig) {
                    time = regulation.timestamp
                }
            }
            // The video read-poem posts at skipTimestamp, which comes from questionItems, not from
            // its start or subtitle timestamps.
            QuestionType.VIDEO_READ_POEM -> {
                if (regulation is RVideoReadPoem) {
                    time = regulation.skipTimestamp
                }
            }
            else -> {
            }
        }
        // -1 stays unless one of the branches above matched both the type and the class.
        return time
    }
}
