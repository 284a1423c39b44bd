/*
 * Plays cards of the session1 course (course 2001) through playCard and checks the session player.
 * Four behaviours are covered: a video whose choice question appears about two seconds in and
 * reports the stones left, a picture book loaded from the package whose bridge call ends the
 * session on ResultActivity, the stay dialog on back, and the result screen's star animation
 * followed by the move to the next unit. Timing-sensitive steps either advance the main looper in
 * 10 ms steps or poll with playUntil.
 */
package com.baijiahulian.maodou.course

import android.Manifest
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.aliyun.player.alivcplayerexpand.widget.AliyunVodPlayerView
import com.baijiahulian.maodou.course.question.v3.view.QChoiceNoBoardView
import com.baijiahulian.maodou.data.repo.CourseDataRepo
import com.baijiahulian.maodou.dialog.StayAfterClassDialogFragment
import com.baijiahulian.maodou.ui.ResultActivity
import com.baijiahulian.maodou.widget.question.answerview.CommonChoiceOptionView
import com.baijiahulian.tvmaodou.R
import com.ixtavan.ei.user.AuthManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import testutil.playCard
import testutil.playUntil
import testutil.signIn
import testutil.started
import java.time.Duration

/** The session player, from the cards of the session1 course as a child plays them */
@RunWith(RobolectricTestRunner::class)
class SessionActivityTest {

    @get:Rule
    val local = LocalServerRule()

    @Before
    fun signedInWithCameraAndMic() {
        signIn("13800000001")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        // Every MediaPlayer in these tests reports a 300 ms length with no preparation delay, so
        // audio prompts finish quickly.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(300, 0) }
    }

    /** Plays on in small steps, so that the question's 30 ms poll of the video sees each moment */
    private fun playFinelyUntil(condition: () -> Boolean) {
        // This allows at most 2000 steps of 10 ms of looper time, about 20 s. When the limit is
        // reached it returns without failing, and the caller's own assertion then reports the
        // failure.
        repeat(2000) {
            if (condition()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            // The short real sleep lets work on other threads advance between looper steps.
            Thread.sleep(5)
        }
    }

    @Test
    fun theVideoPlaysAndItsChoiceComesAtItsTimeMarksAWrongPickAndReportsTheStones() {
        val session = playCard("session1", 2001, 0)
        val player = session.findViewById<AliyunVodPlayerView>(R.id.poemPlayer)
        // The choice question is the first child of the question container.
        val choice = session.findViewById<ViewGroup>(R.id.questionContainer).getChildAt(0) as QChoiceNoBoardView
        playFinelyUntil { player.isPlaying }
        assertTrue(player.isPlaying)
        playFinelyUntil { choice.findViewById<ConstraintLayout>(R.id.choiceRootView).visibility == View.VISIBLE }
        // The choice appears with the video near 2000 ms; the range allows for the 10 ms stepping.
        assertTrue("${player.currentPosition}", player.currentPosition in 1900..2200)

        // The picks open at the show time: the frost is wrong and shakes, the moon is right
        val options = choice.findViewById<CommonChoiceOptionView>(R.id.optionView).recyclerView
        // Options only take clicks once the overlay is invisible, and option 1's holder has to
        // exist before it can be clicked.
        playFinelyUntil { choice.findViewById<View>(R.id.overLayView).visibility == View.INVISIBLE && options.findViewHolderForAdapterPosition(1) != null }
        options.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // Option 1 is wrong and counts once in selectErrorNumber.
        assertEquals(1, choice.selectErrorNumber)
        Thread.sleep(600) // a second OK within 0.5 s counts as a double click
        options.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val answers = { local.server.backend.course.answers(AuthManager.instance.getUserId(), 31) }
        playUntil { answers().isNotEmpty() }
        // One wrong pick before the right one leaves question 6001 reported at 2 stones.
        assertEquals(mapOf("6001" to 2), answers())
    }

    @Test
    fun aPictureBookLoadsItsPageFromThePackageAndItsEndGoesToTheResult() {
        val session = playCard("session1", 2001, 1)
        val web = session.findViewById<WebView>(R.id.sessionWebView)
        playUntil { web.visibility == View.VISIBLE }
        // The page is loaded as data whose base URL points at the package's book/web-mobile folder
        // with an appVersion query.
        assertTrue(shadowOf(web).lastLoadDataWithBaseURL.data.contains("静夜思"))
        assertTrue(shadowOf(web).lastLoadDataWithBaseURL.baseUrl.endsWith("/book/web-mobile/?appVersion=3.9.03"))
        // The page calls the bridge as its last page ends
        val bridge = shadowOf(web).getJavascriptInterface("maodou")
        // The bridge method is invoked by reflection, the way the page's JavaScript calls
        // endShowPictureBook.
        bridge.javaClass.getMethod("endShowPictureBook").invoke(bridge)
        val result = started(session)
        assertEquals(ResultActivity::class.java.name, result.component!!.className)
        // The result intent names session 32 with session type id 6, and the session screen
        // finishes.
        assertEquals(32, result.getIntExtra("session_id", 0))
        assertEquals(6, result.getIntExtra("session_type_id", 0))
        assertTrue(session.isFinishing)
    }

    @Test
    fun leavingMidSessionAsksToStayAndLeavesOnlyOnLeave() {
        val session = playCard("session1", 2001, 0)
        // The first back press shows the stay dialog; its think button dismisses it, and the
        // session stays open.
        session.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        val ask = session.supportFragmentManager.findFragmentByTag("StayAfterClassDialogFragment") as StayAfterClassDialogFragment
        ask.requireView().findViewById<View>(R.id.thinkBtn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(ask.isAdded)
        assertFalse(session.isFinishing)

        // Waiting past the 0.5 s double-click window keeps the second back press from being
        // ignored.
        Thread.sleep(600)
        session.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        val again = session.supportFragmentManager.findFragmentByTag("StayAfterClassDialogFragment") as StayAfterClassDialogFragment
        again.requireView().findViewById<View>(R.id.leaveBtn).performClick()
        // Leave finishes the session at once, with no looper idle needed.
        assertTrue(session.isFinishing)
    }

    @Test
    fun theResultShowsTheStarsOfTheStandInAndGoesOnToTheNextUnit() {
        // The session's one question was answered with two stones
        CourseDataRepo.instance.report(31, AuthManager.instance.getUserId(), 6001, 102, 2, "", "", "", 0, 10).blockingFirst()
        // The arguments include session 31, just reported, course 2001 and SessionActivity.TAG.
        val intent = ResultActivity.getIntent(RuntimeEnvironment.getApplication(), 0, 31, 1, 1, "看动画", 2001, 0, SessionActivity.TAG, 0)
        val result = Robolectric.buildActivity(ResultActivity::class.java, intent).setup().get()
        val stars = result.findViewById<LottieAnimationView>(R.id.congratulationsStarView)
        // The composition loads asynchronously, so the test waits for it before reading which
        // animation file was chosen.
        playUntil { stars.composition != null }
        assertEquals(View.VISIBLE, stars.visibility)
        // The file name comes from LottieAnimationView's private animationName field; two stones
        // select the two-star animation.
        val animation = LottieAnimationView::class.java.getDeclaredField("animationName").apply { isAccessible = true }
        assertEquals("lottie_congratulations_two_star.json", animation.get(stars))
        // After the stars' tone, on to the next unit of the course
        val next = started(result)
        assertEquals(SessionActivity::class.java.name, next.component!!.className)
        // The next unit is position 1 of course 2001, and the result screen finishes as it moves
        // on.
        assertEquals(1, next.getIntExtra("session_position_key", 0))
        assertEquals(2001, next.getIntExtra("course_id", 0))
        assertTrue(result.isFinishing)
    }
}
