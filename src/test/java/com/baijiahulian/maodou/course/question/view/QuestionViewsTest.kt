package com.baijiahulian.maodou.course.question.view

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.baijiahulian.maodou.course.CourseActivity
import com.baijiahulian.maodou.course.SessionActivity
import com.baijiahulian.maodou.course.question.v3.view.QChoiceNoBoardView
import com.baijiahulian.maodou.course.question.v3.view.QReadPoemQuestionView
import com.baijiahulian.maodou.course.resource.CourseManager
import com.baijiahulian.maodou.utils.AppGlobals2
import com.baijiahulian.maodou.widget.question.answerview.CommonChoiceOptionView
import com.baijiahulian.tvmaodou.R
import com.ixtavan.ei.user.AuthManager
import localserver.CourseEndpoints
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import testutil.LocalServerRule
import testutil.idleUntil
import testutil.signIn
import java.time.Duration

/** The choice (102), learn-character (105) and read-poem (109) questions of the views1 course, each in its session */
@RunWith(RobolectricTestRunner::class)
class QuestionViewsTest {

    @get:Rule
    val local = LocalServerRule()

    @Before
    fun signedInWithMic() {
        signIn("13800000001")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(300, 0) }
    }

    private lateinit var session: SessionActivity

    /** The course downloaded by its screen, then the session of card [position] started as the screen starts it */
    private fun playCard(position: Int) {
        val intent = Intent(RuntimeEnvironment.getApplication(), CourseActivity::class.java)
                .putExtra("course_id", 3001).putExtra("course_title", "三题").putExtra("subject", "mei_flower")
                .putExtra("course_url", CourseEndpoints.packageUrl("views1")).putExtra("course_version", 1L)
        Robolectric.buildActivity(CourseActivity::class.java, intent).setup()
        idleUntil { CourseManager.getCourseFromCache(AppGlobals2.courseTitle) != null }
        session = Robolectric.buildActivity(SessionActivity::class.java, Intent(RuntimeEnvironment.getApplication(), SessionActivity::class.java)
                .putExtra("session_id_key", 201 + position).putExtra("session_position_key", position).putExtra("course_id", 3001)).setup().get()
    }

    /**
     * Runs the app's clock on in steps of 20 ms, each given 25 ms of real time, so that the views' timers (real time,
     * every 20 or 30 ms) see each moment of the lesson, until [condition] holds (up to 30 s of app time)
     */
    private fun follow(condition: () -> Boolean) {
        repeat(1500) {
            if (condition()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(25)
        }
    }

    private fun views(view: View): List<View> = listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    private inline fun <reified T : View> shown(crossinline more: (T) -> Boolean = { true }): T {
        var found: T? = null
        follow { views(session.window.decorView).firstOrNull { it is T && it.isShown && more(it) }?.also { found = it as T } != null }
        return found!!
    }

    private fun stones(sessionId: Int) = local.server.backend.course.answers(AuthManager.instance.getUserId(), sessionId)

    @Test
    fun aChoiceMarksAWrongPickAndWhenTimeRunsOutWithoutTheRightOneGivesOneStone() {
        playCard(0)
        // Ready at 1 s (the grey options under a cover), open at 2 s for 3 s
        val choice = shown<QChoiceNoBoardView> { it.findViewById<View>(R.id.overLayView).visibility != View.VISIBLE }
        val options = choice.findViewById<CommonChoiceOptionView>(R.id.optionView).recyclerView
        options.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertNotNull(options.findViewHolderForAdapterPosition(1)!!.itemView.animation) // it shakes
        assertEquals(1, choice.selectErrorNumber)
        follow { stones(2011).isNotEmpty() }
        assertEquals(View.GONE, choice.findViewById<View>(R.id.countDownProgressBar).visibility)
        assertEquals(listOf(1), stones(2011).values.toList())
    }

    @Test
    fun learnCharacterRowsComeOneByOneAndTheRightTapInEachGivesTheMagicStone() {
        playCard(1)
        val learn = shown<QLearnCharacterView>()
        val rows = listOf(R.id.oneCharacterRecyclerView, R.id.twoCharactersRecyclerView, R.id.poemRecyclerView)
        // The rows fade in, then the poem line's audio ends and taps count
        follow { learn.findViewById<View>(R.id.poemConstraintLayout).alpha == 1f && learn.findViewById<View>(R.id.clickAnimView).isShown }
        for (row in rows) {
            val items = views(learn.findViewById<RecyclerView>(row)).filterIsInstance<TextView>()
            Thread.sleep(600)
            items.first { it.text == "月" }.performClick()
            follow { items.first { it.text == "月" }.currentTextColor == learn.context.getColor(R.color.color_41CA51) }
        }
        follow { stones(2021).isNotEmpty() }
        assertEquals(listOf(3), stones(2021).values.toList())
    }

    @Test
    fun aReadPoemQuestionShowsItsLineAndIsScoredWithoutARecording() {
        playCard(2)
        val read = shown<QReadPoemQuestionView>()
        assertTrue(views(read).filterIsInstance<TextView>().any { it.text.toString() == "床前明月光，" })
        // The stem's audio, then the record countdown (2 s) ends and the reading is scored in full
        follow { read.isEvaluateSuccess }
        assertEquals(100, read.totalScore)
    }
}
