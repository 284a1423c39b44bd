/*
 * Exercises the poem home screen against the local server. Screens are reached through ARouter
 * routes as the app reaches them: the test waits with idleUntil for the started intent, then
 * builds that intent into the real activity. signedInHome signs in a seeded level-1 account and
 * waits until the map's second row holds focus, which later steps use as the starting focus. The
 * tests check the map's row ids and badges, D-pad navigation into the course screen and its
 * package download, and the parents' gate. They also cover the level switch, the custom-course
 * offers, and the introduction, level and store screens filled from the server.
 */
package com.baijiahulian.maodou.home

import android.app.Activity
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.baijiahulian.maodou.card.CardActivity
import com.baijiahulian.maodou.course.CourseActivity
import com.baijiahulian.maodou.dialog.CourseCustomDialogFragment
import com.baijiahulian.maodou.dialog.LevelChangeDialogFragment
import com.baijiahulian.maodou.dialog.VerificationPoemDialogFragment
import com.baijiahulian.maodou.introduction.CourseInfoActivity
import com.baijiahulian.maodou.introduction.CourseLevelActivity
import com.baijiahulian.maodou.store.MagicStoreActivity
import com.baijiahulian.maodou.ui.ProfileActivity
import com.baijiahulian.maodou.ui.adapter.HomePoemMapAdapter
import com.baijiahulian.tvmaodou.R
import com.ixtavan.ei.common.animation.isFastDoubleClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testutil.LocalServerRule
import testutil.idleUntil
import testutil.serverProfile
import testutil.signIn

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
class HomePoemActivityTest {

    @get:Rule
    val local = LocalServerRule()

    /** Goes to [path] the way the app's screens do, and opens what ARouter started */
    private fun <T : Activity> open(path: String, type: Class<T>): T {
        // A plain activity is the navigation source, so its shadow records the intent ARouter
        // starts.
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        ARouter.getInstance().build(path).navigation(from)
        var started: Intent? = null
        // Stores the intent as it is read, because nextStartedActivity removes it from the queue
        // and a second read would not return it.
        idleUntil { shadowOf(from).nextStartedActivity?.also { started = it } != null }
        // Fails on the class name when the route leads elsewhere, before an activity of the wrong
        // type is built.
        assertEquals(type.name, started!!.component!!.className)
        return Robolectric.buildActivity(type, started).setup().get()
    }

    private fun openHome() = open("/home/HomePoemActivity", HomePoemActivity::class.java)

    /** Home for the seeded user on level 1, its map in and the focus on it */
    private fun signedInHome(): Pair<HomePoemActivity, RecyclerView> {
        signIn("13800000001")
        val home = openHome()
        val map = home.findViewById<RecyclerView>(R.id.homeMapRecyclerView)
        // Waits for focus on position 1 and not only for data, because later steps start their
        // D-pad moves and badge checks from that row.
        idleUntil { map.findViewHolderForAdapterPosition(1)?.itemView?.hasFocus() == true }
        return home to map
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, so the !!
     * fails there; callers scroll or wait first.
     */
    private fun RecyclerView.row(position: Int, id: Int): View = findViewHolderForAdapterPosition(position)!!.itemView.findViewById(id)

    /**
     * Reads course ids through the adapter, which covers rows that are not laid out too. The
     * negative ids are the non-course rows: -1 is the divider, -3 the row down a level, and -2 the
     * row up a level.
     */
    private fun ids(map: RecyclerView) = (map.adapter as HomePoemMapAdapter).let { a -> (0 until a.itemCount).map { a.getCourseInfo(it).id } }

    @Test
    fun routeOpensHomeWithItsEntrances() {
        val home = openHome()
        for (id in listOf(R.id.homeBack, R.id.homeParents, R.id.courseInformationCl, R.id.homeBuyImmediatelyImage,
                R.id.homeBuyImmediatelyName, R.id.pictureLottie, R.id.pictureTv, R.id.btnPoemCard, R.id.poemCardTv)) {
            // The resource entry name is the failure message, so a failure names the hidden view.
            assertTrue(home.resources.getResourceEntryName(id), home.findViewById<View>(id).isShown)
        }
        assertTrue(HomePoemActivity.getScreenHeight() > 0)
    }

    @Test
    fun backEntranceLeavesHome() {
        val home = openHome()
        assertFalse(home.isFinishing)
        home.findViewById<View>(R.id.homeBack).performClick()
        // The check follows the click directly, with no idle in between, so the back entrance must
        // finish the activity within the click itself.
        assertTrue(home.isFinishing)
    }

    @Test
    fun mapShowsWeeksAndBadgesAndOkOnAnUnlockedCourseDownloadsItsPackage() {
        val (home, map) = signedInHome()
        // Week 1: learnt, to learn, to buy; a divider; week 2: two to learn, two locked; the row down a level
        assertEquals(listOf(1001, 2001, 103, -1, 3001, 1002, 104, 105, -3), ids(map))
        assertEquals("第一周", home.findViewById<TextView>(R.id.weekTitle).text)
        // Row 1, the course to learn, shows courseExpImg and no courseLockImg. Row 2, the course
        // to buy, shows course_lock but not courseLockImg, which is the opposite pair from the
        // locked level-2 row checked later.
        assertEquals(View.VISIBLE, map.row(1, R.id.courseExpImg).visibility)
        assertEquals(View.GONE, map.row(1, R.id.courseLockImg).visibility)
        assertEquals(View.VISIBLE, map.row(2, R.id.course_lock).visibility)
        assertEquals(View.GONE, map.row(2, R.id.courseLockImg).visibility)
        // A course to buy opens nothing
        map.row(2, R.id.weekItemView).performClick()
        // The focus starts on the course to learn; left, then OK
        assertSame(map.row(1, R.id.weekItemView), map.findFocus())
        // From row 1, a left search reaches row 0, the learnt course, whose courseLearnState badge
        // shows.
        map.findFocus().focusSearch(View.FOCUS_LEFT).requestFocus()
        assertEquals(View.VISIBLE, map.row(0, R.id.courseLearnState).visibility)
        // Sends both halves of a key press, as a remote's OK produces them.
        home.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER))
        home.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER))
        var started: Intent? = null
        idleUntil { shadowOf(home).nextStartedActivity?.also { started = it } != null }
        // No second start is queued, so the one OK press started exactly one activity.
        assertNull(shadowOf(home).nextStartedActivity)
        // The course screen downloads the course's package and shows its cards
        val course = Robolectric.buildActivity(CourseActivity::class.java, started).setup().get()
        val cards = course.findViewById<RecyclerView>(R.id.recyclerView)
        // The adapter reaches four cards only after the package is in; downloads of 1 means it was
        // fetched once.
        idleUntil { cards.adapter!!.itemCount == 4 }
        assertEquals(1, local.server.backend.course.downloads["poem1"])
        assertEquals(100, course.findViewById<ProgressBar>(R.id.downLoadProgressBar).progress)
    }

    @Test
    fun poemCardEntranceOpensTheCards() {
        val home = openHome()
        home.findViewById<View>(R.id.btnPoemCard).performClick()
        var started: Intent? = null
        idleUntil { shadowOf(home).nextStartedActivity?.also { started = it } != null }
        // Only the started class is checked; CardActivity itself is not built here.
        assertEquals(CardActivity::class.java.name, started!!.component!!.className)
    }

    @Test
    fun parentsEntranceShowsTheGateWhoseAnswerOpensTheProfile() {
        val home = openHome()
        home.findViewById<View>(R.id.homeParents).performClick()
        // Lets the dialog's show transaction commit so the fragment can be found by tag and its
        // view exists.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val gate = home.supportFragmentManager.findFragmentByTag("VerificationPoemDialogFragment") as VerificationPoemDialogFragment
        val buttons = listOf(R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9)
        // The digits it asks for, shown as capital numerals
        fun question() = gate.requireView().findViewById<TextView>(R.id.questionTextView).text.map { "壹贰叁肆伍陆柒捌玖".indexOf(it) }
        // Clears the last-tap time so the first tap is not dropped as a repeat.
        isFastDoubleClick(View(home), 0)
        // A wrong digit keeps the gate, which shakes and asks again
        gate.requireView().findViewById<View>(buttons[(0..8).first { it !in question() }]).performClick()
        // Advances two seconds of looper time so the wrong-answer handling has finished before the
        // checks and before the question is read again.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        assertNull(shadowOf(home).nextStartedActivity)
        assertTrue(gate.dialog!!.isShowing)
        // The right digits open the profile (the wrong digit's button may be among them: no double click)
        isFastDoubleClick(View(home), 0)
        // Calls question() again, since the text is read after the wrong-answer handling and not
        // reused from before it.
        question().forEach { gate.requireView().findViewById<View>(buttons[it]).performClick() }
        assertEquals(ProfileActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }

    @Test
    fun levelRowSwitchesTheMapToTheNextLevel() {
        val (home, map) = signedInHome()
        // Row 8 is the row down a level (-3 in the id list) and starts off screen, so the test
        // scrolls and waits for its view holder before row() reads it.
        map.scrollToPosition(8)
        idleUntil { map.findViewHolderForAdapterPosition(8) != null }
        map.row(8, R.id.courseLevel).performClick()
        var dialog: LevelChangeDialogFragment? = null
        // The safe cast keeps the wait going while the tag is not found yet; the wait ends once
        // the dialog's view exists.
        idleUntil { (home.supportFragmentManager.findFragmentByTag("LevelChangeDialogFragment") as? LevelChangeDialogFragment)?.also { dialog = it }?.view != null }
        dialog!!.requireView().findViewById<View>(R.id.levelChangeOk).performClick()
        // Level 2, bought: the row up a level, two unlocked courses, and a locked one with a lock only
        idleUntil { ids(map) == listOf(-2, 1003, 2005, 202) && map.findViewHolderForAdapterPosition(3) != null }
        assertEquals(listOf(-2, 1003, 2005, 202), ids(map))
        // serverProfile reads the account back from the local server, so the level change was
        // saved there and not only shown.
        assertEquals(2, serverProfile()["level"].asInt)
        assertEquals(View.VISIBLE, map.row(3, R.id.courseLockImg).visibility)
        assertEquals(View.GONE, map.row(3, R.id.course_lock).visibility)
    }

    @Test
    fun customCourseEntranceShowsTheOffers() {
        // The map is not used; signedInHome is called for the sign-in and the settled home screen.
        val (home, _) = signedInHome()
        // Once the entrances are in from the server
        idleUntil {
            // The click is retried inside the wait because it opens nothing until the entrances
            // have arrived. Each try idles the looper so that a shown dialog is committed and can
            // be found by tag.
            home.findViewById<View>(R.id.customCourseRelativeLayout).performClick()
            shadowOf(android.os.Looper.getMainLooper()).idle()
            home.supportFragmentManager.findFragmentByTag("CourseCustomPreDialogFragment") != null
        }
        val dialog = home.supportFragmentManager.findFragmentByTag("CourseCustomPreDialogFragment")!!
        val list = dialog.requireView().findViewById<android.view.ViewGroup>(R.id.courseCustomList)
        // The first child's first child is read as the title TextView of the first offer.
        assertEquals("专属课程", ((list.getChildAt(0) as android.view.ViewGroup).getChildAt(0) as TextView).text)
    }

    @Test
    fun introductionLevelsAndMagicStoreShowTheServersData() {
        // Called only for the sign-in and server state; the returned home screen is not used.
        signedInHome()
        val info = open("/introduction/CourseInfoActivity", CourseInfoActivity::class.java)
        idleUntil { info.findViewById<TextView>(R.id.courseInfoContent).text.isNotEmpty() }
        // The content is the server's fields for the level, one per line.
        assertEquals("启蒙级\n3-5岁\n听诗念诗\n每周三首短诗", info.findViewById<TextView>(R.id.courseInfoContent).text.toString())
        val levels = open("/introduction/CourseLevelActivity", CourseLevelActivity::class.java)
        val list = levels.findViewById<RecyclerView>(R.id.courseLevelRecyclerView)
        // Waits for both items and a laid-out first row before row() reads positions 0 and 1.
        idleUntil { list.adapter!!.itemCount == 2 && list.findViewHolderForAdapterPosition(0) != null }
        // Only the first level shows levelSelectIcon, which matches the level-1 account.
        assertEquals(View.VISIBLE, list.row(0, R.id.levelSelectIcon).visibility)
        assertEquals(View.GONE, list.row(1, R.id.levelSelectIcon).visibility)
        val store = open("/store/MagicStoreActivity", MagicStoreActivity::class.java)
        // Read with no wait, so the count must already be set when setup returns.
        assertEquals("12", store.findViewById<TextView>(R.id.magicStoneNumber).text.toString())
    }
}
