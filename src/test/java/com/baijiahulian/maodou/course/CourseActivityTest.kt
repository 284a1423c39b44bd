/*
 * Drives the course screen under Robolectric against a local server. Opening the screen downloads
 * and unpacks the course package, caches it under the course title and fills a RecyclerView of
 * session cards with titles, stars and locks. The tests cover reuse of the cached package,
 * refreshing after UpdateCourseEvent, starting a session only from an unlocked card, the
 * alternative skin's adapter, refusal of a damaged package, and two neighbouring screens. Every
 * test starts signed in, with camera and microphone already granted by the @Before method.
 */
package com.baijiahulian.maodou.course

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.enums.RouteType
import com.baijiahulian.maodou.course.resource.CourseManager
import com.baijiahulian.maodou.data.repo.CourseDataRepo
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.utils.AppGlobals2
import com.baijiahulian.maodou.view.StarView
import com.baijiahulian.tvmaodou.R
import localserver.CourseEndpoints
import com.ixtavan.ei.eventbus.ExitGameEvent
import org.greenrobot.eventbus.EventBus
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
import testutil.LocalServerRule
import testutil.idleUntil
import testutil.registerRoute
import testutil.signIn

@RunWith(RobolectricTestRunner::class)
class CourseActivityTest {

    @get:Rule
    val local = LocalServerRule()

    @Before
    fun signedInWithCameraAndMic() {
        signIn("13800000001")
        // Granted here so that every screen built in these tests finds camera and microphone
        // already allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
    }

    /** Opens a course as home does, on the package the stand-in CDN serves */
    private fun openCourse(title: String, screen: Class<out CourseActivity> = CourseActivity::class.java): CourseActivity {
        // These are the extras the course screen reads: course id 1001, the title, the subject,
        // the package address and version 3, which the first test expects CourseManager to keep.
        val intent = Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("course_id", 1001).putExtra("course_title", title).putExtra("subject", "mei_flower")
                .putExtra("course_url", CourseEndpoints.packageUrl("poem1")).putExtra("course_version", 3L)
        // setup() runs create, start and resume, so loading begins before this returns; callers
        // then poll with idleUntil.
        return Robolectric.buildActivity(screen, intent).setup().get()
    }

    private fun cards(activity: CourseActivity) = activity.findViewById<RecyclerView>(R.id.recyclerView)

    /**
     * findViewHolderForAdapterPosition returns null until the card is laid out, so callers wait
     * for the holder first; otherwise the !! throws.
     */
    private fun card(activity: CourseActivity, position: Int): View = cards(activity).findViewHolderForAdapterPosition(position)!!.itemView

    @Test
    fun downloadsThePackageOnceAndShowsItsCardsWithLocksAndStars() {
        val activity = openCourse("静夜思")
        // The poem1 package yields four cards; the wait also needs the last holder to be laid out,
        // so that card(activity, 3) cannot fail.
        idleUntil { cards(activity).adapter!!.itemCount == 4 && cards(activity).findViewHolderForAdapterPosition(3) != null }
        // A finished download leaves the progress bar at 100 and hides the download layout.
        assertEquals(100, activity.findViewById<ProgressBar>(R.id.downLoadProgressBar).progress)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.downloadLayout).visibility)
        // The nested zip is unpacked in place, the course is kept under the screen's title key
        val course = CourseManager.getCourseFromCache(AppGlobals2.courseTitle)!!
        assertTrue(java.io.File(course.basePath, "book/web-mobile/index.html").exists())
        assertEquals(3L, CourseManager.getCourseVersion(AppGlobals2.courseTitle))
        // Titles, stars and locks as the stand-in has them
        assertEquals("学古诗", card(activity, 0).findViewById<TextView>(R.id.titleText).text.toString())
        assertEquals(3, card(activity, 0).findViewById<StarView>(R.id.startView).lightCount)
        // Card 0 is open with three stars, while card 2 is locked in this package.
        assertEquals(View.GONE, card(activity, 0).findViewById<View>(R.id.lockImageView).visibility)
        assertEquals(View.VISIBLE, card(activity, 2).findViewById<View>(R.id.lockImageView).visibility)

        // A second visit finds the package kept and does not download it again
        val again = openCourse("静夜思")
        idleUntil { cards(again).adapter!!.itemCount == 4 }
        // The server counts downloads per package, so a count of 1 after two visits shows that the
        // second screen used the cache.
        assertEquals(1, local.server.backend.course.downloads["poem1"])
    }

    @Test
    fun aFinishedSessionsStarsAndTheNextCardShowOnReturn() {
        val activity = openCourse("结果")
        idleUntil { cards(activity).findViewHolderForAdapterPosition(2) != null }
        // The picture-book session (71) answers two questions, then asks for its result, as the player does
        val repo = CourseDataRepo.instance
        val uid = AuthManager.instance.uid
        // Each report is blocked on, so the server holds both answers before the result is
        // requested; session 71 then comes back with 2 stars.
        repo.report(71, uid, 1, 102, 3, "", "", "", 100, 10).blockingFirst()
        repo.report(71, uid, 2, 105, 1, "", "", "", 100, 10).blockingFirst()
        assertEquals(2, repo.result(71, 6, uid).blockingFirst().starCount)
        // UpdateCourseEvent makes the open screen reload its cards; the wait ends once card 2 is
        // unlocked, and card 1 then shows the two stars.
        EventBus.getDefault().post(CourseActivity.UpdateCourseEvent())
        idleUntil { card(activity, 2).findViewById<View>(R.id.lockImageView).visibility == View.GONE }
        assertEquals(2, card(activity, 1).findViewById<StarView>(R.id.startView).lightCount)
    }

    @Test
    fun okOnAnOpenCardStartsItsSessionAndALockedOneDoesNot() {
        // A plain Activity is registered at the session route, so the router can resolve it and
        // the started intent can be inspected without running a real session.
        registerRoute("/course/SessionActivity", Activity::class.java, RouteType.ACTIVITY)
        val activity = openCourse("读绘本课")
        idleUntil { cards(activity).findViewHolderForAdapterPosition(2) != null }
        card(activity, 2).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Card 2 is locked, so clicking it starts nothing and leaves the card clickable.
        assertEquals(null, shadowOf(activity).nextStartedActivity)
        assertTrue(card(activity, 2).isClickable)

        Thread.sleep(600) // a second OK on a card within 0.5 s counts as a double click
        card(activity, 1).performClick()
        var started: Intent? = null
        // nextStartedActivity removes the intent as it returns it, so the intent is captured into
        // started on the poll where it first appears.
        idleUntil { shadowOf(activity).nextStartedActivity?.also { started = it } != null }
        // Card 1 carries session 7; the intent also carries the card's position and the course id
        // given in openCourse.
        assertEquals(7, started!!.getIntExtra("session_id_key", 0))
        assertEquals(1, started!!.getIntExtra("session_position_key", -1))
        assertEquals(1001, started!!.getIntExtra("course_id", 0))
    }

    @Test
    fun theMaodouSkinShowsTheSameCardsAndStartsTheirSessions() {
        registerRoute("/course/SessionActivity", Activity::class.java, RouteType.ACTIVITY)
        val activity = openCourse("毛豆爱诗词", MaodouLovePoemCourseActivity::class.java)
        // The Maodou skin subclass installs its own adapter, so the wait checks the adapter's type
        // as well as the layout.
        idleUntil { cards(activity).adapter is MaodouLovePoemCourseAdapter && cards(activity).findViewHolderForAdapterPosition(3) != null }
        assertEquals(View.VISIBLE, card(activity, 2).findViewById<View>(R.id.lockImageView).visibility)
        card(activity, 0).performClick()
        var started: Intent? = null
        idleUntil { shadowOf(activity).nextStartedActivity?.also { started = it } != null }
        assertEquals(1, started!!.getIntExtra("session_id_key", 0))
    }

    @Test
    fun aPackageWhoseMd5DoesNotMatchIsRefused() {
        // damage alters cover.png in the served poem1 package, so its md5 no longer matches.
        local.server.backend.course.damage("poem1", "cover.png")
        val activity = openCourse("坏课包")
        // Both conditions are needed: the button is enabled again, and one download was counted,
        // so the refusal follows a completed fetch.
        idleUntil { activity.findViewById<View>(R.id.downloadBtn).isEnabled && local.server.backend.course.downloads["poem1"] == 1 }
        // After the refusal the text returns to the download label, no cards are shown and no
        // version is kept for the title.
        assertEquals(activity.getString(R.string.downLoad), activity.findViewById<TextView>(R.id.progressText).text.toString())
        assertEquals(0, cards(activity).adapter!!.itemCount)
        assertEquals(0L, CourseManager.getCourseVersion(AppGlobals2.courseTitle))
    }

    @Test
    fun personalCenterOpensTheCards() {
        registerRoute("/card/CardActivity", Activity::class.java, RouteType.ACTIVITY)
        val center = Robolectric.buildActivity(PersonalCenterActivity::class.java).setup().get()
        center.findViewById<View>(R.id.rightConstraintLayout).performClick()
        var started: Intent? = null
        idleUntil { shadowOf(center).nextStartedActivity?.also { started = it } != null }
        // The started component is the Activity registered above, and the personal centre itself
        // stays open.
        assertEquals(Activity::class.java.name, started!!.component!!.className)
        assertFalse(center.isFinishing)
    }

    @Test
    fun memoryScreenEndsWithItsGame() {
        val memory = Robolectric.buildActivity(MemoryActivity::class.java).setup().get()
        // ExitGameEvent posted on the default bus finishes the memory screen once the main looper
        // runs.
        EventBus.getDefault().post(ExitGameEvent(3, 90))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(memory.isFinishing)
    }
}
