/*
 * Checks that the question factory builds the view class registered for a question type, and that
 * it parses that question's regulation from a course package. The test registers type 102 with
 * ChoiceView and the choice-no-board config class. It unpacks the poem1 package into a temp
 * directory and takes the first question of the first session of the first course info. It asks
 * the factory for a view both by id and type and by the question itself. The view's regulation
 * class then drives RegulationParser, and an unregistered type falls back to the error view and an
 * empty regulation.
 */
package com.baijiahulian.maodou.course.question2

import android.content.Context
import com.baijiahulian.maodou.course.question.view.BaseQuestionView
import com.baijiahulian.maodou.course.question.view.ErrorEmptyQuestionView
import com.baijiahulian.maodou.course.resource.CourseResource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class QuestionFactoryTest {

    /**
     * A bare BaseQuestionView subclass, so the test can see exactly which class the factory
     * created for type 102.
     */
    class ChoiceView(context: Context) : BaseQuestionView(context)

    /** The stand-in's course package as the course screen unpacks it */
    private fun course(): CourseResource {
        /**
         * Each call gets a fresh temp directory, so each CourseResource reads its own copy of the
         * poem1 package.
         */
        val dir = Files.createTempDirectory("poem1").toFile()
        File("stubs/server/course/poem1").copyRecursively(dir)
        return CourseResource(dir.absolutePath)
    }

    @Test
    fun aChoiceIsMadeWithItsRegulationAndAppearsAtItsReadyTime() {
        // Registration goes to the shared factory instance, so it holds for every later
        // getInstance call in the same process.
        QuestionFactoryImpl.getInstance().register(102, ChoiceView::class.java, BaseRegulation.ChoiceNoBoardConfig::class.java)
        val question = course().courseModel.courseInfoList[0].sessions[0].questionList[0]
        val context = RuntimeEnvironment.getApplication()

        val view = QuestionFactoryImpl.getInstance().getBaseQuestionView(context, question.questionId, question.qTypeId)
        assertTrue(view is ChoiceView)
        // Handed the question itself, the factory makes the view of its type too
        assertTrue(QuestionFactoryImpl.getInstance().getBaseQuestionView(context, question) is ChoiceView)
        val rule = RegulationParser.parseRegulation(question, view.getQuestionRegulation()) as BaseRegulation.ChoiceNoBoardConfig
        assertEquals(QuestionType.CHOICE_NO_BOARD, rule.questionType)
        assertEquals(5001, rule.questionId)
        assertEquals(listOf("疑是地上霜", "举头望明月"), rule.optionTexts)
        assertEquals("疑是地上霜", rule.answerText)
        assertEquals(4000L, rule.startTimestamp)
        // The video time the session shows it at
        assertEquals(3000L, RegulationParser.getPostTimeByQuestion(question))

        // A type nothing is registered for gets the error view and an empty regulation
        assertTrue(QuestionFactoryImpl.getInstance().getBaseQuestionView(context, -1, 999) is ErrorEmptyQuestionView)
        assertTrue(QuestionFactoryImpl.getInstance().getBaseQuestionRegulation(-1, 999) is EmptyQuestionRegulation)
    }
}
