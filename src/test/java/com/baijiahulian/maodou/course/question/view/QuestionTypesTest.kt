/*
 * Plays each card of the qtypes course (course 1002) through SessionActivity and checks the
 * question types on it: choices with a poetry map, voice readings, taps on bubbles, writer, high
 * five and light, and the small stage. Helpers find the shown question view by type, wait for
 * RecyclerView holders and read the stones the local server recorded per session, keyed by
 * question id. Each test asserts the exact answers map reported for its card's session.
 */
package com.baijiahulian.maodou.course.question.view

import android.Manifest
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.baijiahulian.maodou.course.SessionActivity
import com.baijiahulian.maodou.course.question.v3.view.QChoiceHasBoardView
import com.baijiahulian.maodou.course.question.v3.view.QHitHandView
import com.baijiahulian.maodou.course.question.v3.view.QLightInteractionView
import com.baijiahulian.maodou.course.question.v3.view.QPoetryAndPaintMapQuestionView
import com.baijiahulian.maodou.course.question.v3.view.QVoiceSpeakView
import com.baijiahulian.maodou.course.question.v3.view.QVoiceView
import com.baijiahulian.tvmaodou.R
import com.ixtavan.ei.user.AuthManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import testutil.LocalServerRule
import testutil.idleUntil
import testutil.views
import testutil.playUntil
import testutil.signIn
import testutil.playCard

/** The question types of the qtypes course, a card a group, played from their cards as a child does */
@RunWith(RobolectricTestRunner::class)
class QuestionTypesTest {

    @get:Rule
    val local = LocalServerRule()

    @Before
    fun signedInWithCameraAndMic() {
        signIn("13800000001")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(300, 0) }
    }

    /**
     * Set by playCard before any helper reads it; shown() searches this session's window.
     */
    private lateinit var session: SessionActivity

    private fun playCard(position: Int) {
        session = playCard("qtypes", 1002, position)
    }

    /** The question of type [T] once it shows */
    private inline fun <reified T : BaseQuestionView> shown(): T {
        var found: T? = null
        playUntil { views(session.window.decorView).firstOrNull { it is T && it.isShown }?.also { found = it as T } != null }
        return found!!
    }

    /**
     * Returns the server's answers for the signed-in user and session as a map from question id to
     * stones.
     */
    private fun stones(sessionId: Int) = local.server.backend.course.answers(AuthManager.instance.getUserId(), sessionId)

    private fun RecyclerView.item(position: Int): View {
        // Waits for the holder, so the returned item is laid out before it is clicked or focused.
        playUntil { findViewHolderForAdapterPosition(position) != null }
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun choicesMarkAWrongPickAndReportTheStonesLeft() {
        playCard(0)
        val options = shown<QChoiceHasBoardView>().findViewById<RecyclerView>(R.id.boardOptionView)
        options.item(0).performClick()
        // A wrong pick fades its option to alpha 0.4.
        assertEquals(0.4f, options.item(0).alpha)
        Thread.sleep(600) // a second OK within 0.5 s counts as a double click
        options.item(1).performClick()
        val cards = shown<QPoetryAndPaintMapQuestionView>().findViewById<RecyclerView>(R.id.poetryMapRecyclerView)
        for (card in listOf(0, 1)) {
            // Each map card is focused and sent a centre key down and up, the way a remote's OK
            // reaches it, rather than a click.
            cards.item(card).requestFocus()
            cards.item(card).dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER))
            cards.item(card).dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER))
        }
        playUntil { cards.item(1).findViewById<View>(R.id.mapRightImg).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, cards.item(1).findViewById<View>(R.id.mapRightImg).visibility)
        playUntil { stones(211).size == 2 }
        // Both questions of session 211 are recorded at 2 stones.
        assertEquals(mapOf("1" to 2, "2" to 2), stones(211))
    }

    @Test
    fun readingsAreRecordedScoredAndReported() {
        playCard(1)
        // Each shows, reads its stem out, records 2 s, is scored in full (nothing is recorded on a TV) and ends
        val seen = mutableSetOf<Class<*>>()
        // Runs twice, each time until the session starts another screen, collecting every question
        // view type shown along the way; exactly three types must have been seen.
        repeat(2) {
            playUntil {
                views(session.window.decorView).filter { it is BaseQuestionView && it.isShown }.forEach { seen.add(it.javaClass) }
                shadowOf(session).nextStartedActivity != null
            }
        }
        assertEquals(setOf(QVoiceView::class.java, QReadCharacterView::class.java, QVoiceSpeakView::class.java), seen)
        idleUntil { stones(221).size == 4 }
        // Four readings, each at 3 stones.
        assertEquals(mapOf("3" to 3, "4" to 3, "5" to 3, "6" to 3), stones(221))
    }

    @Test
    fun tapsPopHighFiveWriteAndTouchTheLight() {
        playCard(2)
        val bubbles = shown<QBubbleView>().findViewById<ViewGroup>(R.id.bubbleRow)
        // Every bubble in the row is popped before the writer question is looked for.
        for (index in 0 until bubbles.childCount) bubbles.getChildAt(index).performClick()
        shown<QWriterView>().findViewById<View>(R.id.writerWord).performClick()
        shown<QHitHandView>().findViewById<View>(R.id.hitHandView).performClick()
        val light = shown<QLightInteractionView>()
        // The light's mask is visible before its animation view is tapped.
        assertEquals(View.VISIBLE, light.findViewById<View>(R.id.lightMaskView).visibility)
        light.findViewById<View>(R.id.lightLottieView).performClick()
        playUntil { stones(231).size == 4 }
        // The four tap questions of session 231 are each recorded at 3 stones.
        assertEquals(mapOf("7" to 3, "8" to 3, "9" to 3, "10" to 3), stones(231))
    }

    @Test
    fun theSmallStageRecordsTheChildAndGoesOnToItsResult() {
        playCard(3)
        // All its times are 0: it is shown, records and reports within a tick of the guide's end
        playUntil { stones(241).isNotEmpty() }
        // The small stage reports question 11 at 3 stones, then starts a screen whose class name
        // contains SmallStage.
        assertEquals(mapOf("11" to 3), stones(241))
        var started: Intent? = null
        playUntil { shadowOf(session).nextStartedActivity?.also { started = it } != null }
        assertTrue(started.toString(), started!!.component!!.className.contains("SmallStage"))
    }
}
