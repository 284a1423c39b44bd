/*
 * Drives the study report of course 2005 under Robolectric, with LocalServerRule applied around
 * each test. Before every test a user is signed in, camera and audio permissions are granted, and
 * course 2005 is made current. openCard builds CourseActivity with the course's extras, clicks one
 * card and returns the intent that screen then started. The first test follows card 0 into
 * SessionActivity, StudyReportActivity, the route pop-up and on to the web report. The second
 * posts a learn report to the backend, opens card 1 and checks the exact URL the web report loads.
 */
package com.baijiahulian.maodou.ui

import android.Manifest
import android.content.Intent
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import com.aliyun.player.alivcplayerexpand.widget.AliyunVodPlayerView
import com.baijiahulian.maodou.course.CourseActivity
import com.baijiahulian.maodou.course.SessionActivity
import com.baijiahulian.maodou.dialog.RouteDialogFragment
import com.baijiahulian.maodou.ui.manager.CourseManager
import com.baijiahulian.tvmaodou.R
import com.ixtavan.ei.common.http.BackendEnv
import com.ixtavan.ei.common.http.CommonPopWindow
import com.ixtavan.ei.user.AuthManager
import localserver.CourseEndpoints
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testutil.LocalServerRule
import testutil.backendCall
import testutil.idleUntil
import testutil.playUntil
import testutil.signIn
import testutil.started

/** The study report of the report course (2005): after its session, and from its report card "8" */
@RunWith(RobolectricTestRunner::class)
class StudyReportTest {

    /**
     * JUnit applies this rule around every test, so each test runs with the local server it
     * provides.
     */
    @get:Rule
    val local = LocalServerRule()

    @Before
    fun signedIn() {
        // Runs before each test, so every screen below opens as this signed-in user.
        signIn("13800000001")
        // Robolectric grants no runtime permissions by default, so camera and audio are granted on
        // the shadow application up front.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        CourseManager.instance.setCurrentCourseId(2005) // as home does on the course's click
    }

    /** OK on card [position] of the course, then the screen it starts */
    private fun openCard(position: Int): Intent {
        // The extras mirror a course launch: course_url points at the locally served package named
        // report. putExtra with 1L stores course_version as a long extra.
        val intent = Intent(RuntimeEnvironment.getApplication(), CourseActivity::class.java)
                .putExtra("course_id", 2005).putExtra("course_title", "静夜思").putExtra("subject", "mei_flower")
                .putExtra("course_url", CourseEndpoints.packageUrl("report")).putExtra("course_version", 1L)
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // the card list gets laid out.
        val course = Robolectric.buildActivity(CourseActivity::class.java, intent).setup().get()
        val cards = course.findViewById<RecyclerView>(R.id.recyclerView)
        // The holder may not exist right after setup; idleUntil runs pending work until it does,
        // otherwise the !! on the next line would throw.
        idleUntil { cards.findViewHolderForAdapterPosition(position) != null }
        cards.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        return started(course)
    }

    @Test
    fun afterTheSessionTheReportPlaysItsVideoThenTheServersPopUpThenGoesOnToTheWebReport() {
        // Card 0 opens the session; the session in turn hands on to the report.
        val session = Robolectric.buildActivity(SessionActivity::class.java, openCard(0)).setup().get()
        val opened = started(session)
        // The session goes straight to StudyReportActivity.
        assertEquals(StudyReportActivity::class.java.name, opened.component!!.className)
        // The controller is kept rather than the activity, so the report can later be paused,
        // stopped, restarted and resumed.
        val screen = Robolectric.buildActivity(StudyReportActivity::class.java, opened).setup()
        val player = screen.get().findViewById<AliyunVodPlayerView>(R.id.playViewPreview)
        // playUntil advances until the player reports playing; the assert after it fails if it
        // never starts.
        playUntil { player.isPlaying }
        assertTrue(player.isPlaying)

        // At the video's end, the pop-up the stand-in sent with the report (w)
        val route = started(screen.get())
        assertEquals(RouteActivity::class.java.name, route.component!!.className)
        // The route extra is a serialized CommonPopWindow, and its to field must be 3.
        assertEquals(3, (route.getSerializableExtra("route") as CommonPopWindow).to)
        val popUp = Robolectric.buildActivity(RouteActivity::class.java, route).setup().get()
        // The dialog is looked up by the tag commonDialogFragment; any other tag yields null and
        // the cast throws.
        val dialog = popUp.supportFragmentManager.findFragmentByTag("commonDialogFragment") as RouteDialogFragment
        // The report is paused and stopped first, as it would be while the pop-up covers it, so
        // the later restart and resume follow a real lifecycle.
        screen.pause().stop()
        dialog.requireView().findViewById<android.view.View>(R.id.closeImgBtn).performClick()
        // Waits until the close click has removed the dialog from its fragment manager.
        playUntil { !dialog.isAdded }
        popUp.onBackPressed() // the pop-up's empty host stays until Back

        // Back on the report, on to the web report
        screen.restart().resume()
        // Coming back to the report is what makes it start the web report.
        val web = started(screen.get())
        assertEquals(StudyReportWebViewActivity::class.java.name, web.component!!.className)
        // The from extra names the session screen by its simple class name, because the report was
        // reached from a session.
        assertEquals(SessionActivity::class.java.simpleName, web.getStringExtra("from"))
        // The report finishes itself as it hands on.
        assertTrue(screen.get().isFinishing)
    }

    @Test
    fun theReportCardOpensTheWebReportWithItsParameters() {
        // The course's session has ended: its report is made
        backendCall("POST", "/api/feihua/v2/course/learnReport", "courseId" to "2005", "uid" to AuthManager.instance.getUserId())
        // Card 1 opens StudyReportActivity directly, and the report hands on to the web report at
        // once.
        val report = Robolectric.buildActivity(StudyReportActivity::class.java, openCard(1)).setup().get()
        val web = Robolectric.buildActivity(StudyReportWebViewActivity::class.java, started(report)).setup().get()
        val view = web.findViewById<WebView>(R.id.studyReportWebView)
        // The page loads after setup, so wait until the shadow WebView has recorded a URL.
        idleUntil { shadowOf(view).lastLoadedUrl != null }
        // Built from the API base, report id 31, the uid, the signed-in phone, the channel and the
        // app version, in that order. Any change to the order or to a value breaks this exact
        // match.
        assertEquals(BackendEnv.instance.apiUrl + "/studyReport?id=31&uid=" + AuthManager.instance.getUid() + "&phone=13800000001"
                + "&channel=defaultChannel&appVersion=3.9.03", shadowOf(view).lastLoadedUrl)
    }
}
