/*
 * Walks a new account through the level screen, opened by its route. On the first page the test
 * fills in the nickname and the birth year and month. On the next page it picks the second of two
 * levels and confirms. It then checks AuthManager's level, the profile the server saved, and that
 * the screen finishes. tearDown resets the show-level flag set during the test, because
 * AuthManager is a process-wide instance and would otherwise keep it for later tests.
 */
package com.baijiahulian.maodou.level.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.baijiahulian.tvmaodou.R
import com.ixtavan.ei.user.AuthManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testutil.LocalServerRule
import testutil.idleUntil
import testutil.serverProfile
import testutil.signIn
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SelectLevelActivityTest {

    @get:Rule
    val local = LocalServerRule()

    @After
    fun tearDown() {
        // 0 is written back as the reset value, whatever the test set.
        AuthManager.instance.setShowLevel(0)
    }

    @Test
    fun nicknameBirthdayAndChosenLevelAreSaved() {
        // A new account, whose sign-in asks for the level as well
        signIn("13900000002")
        // Set after signIn, before the route is followed, so the screen starts with the flag in
        // place; tearDown clears it.
        AuthManager.instance.setShowLevel(1)
        // Opened by its route, as the phone binding opens it
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        ARouter.getInstance().build("/ui/SelectLevelActivity").navigation(from)
        var started: Intent? = null
        idleUntil { shadowOf(from).nextStartedActivity?.also { started = it } != null }
        assertEquals(SelectLevelActivity::class.java.name, started!!.component!!.className)
        val activity = Robolectric.buildActivity(SelectLevelActivity::class.java, started).setup().get()
        @Suppress("UNCHECKED_CAST")
        val levels = SelectLevelActivity::class.java.getDeclaredField("levelItems").apply { isAccessible = true }.get(activity) as List<LevelItem>
        idleUntil { levels.isNotEmpty() }

        // The birthday page: nickname, and March 2019 on the wheels
        activity.findViewById<EditText>(R.id.nikeNameEditView).setText("小米")
        // The pickers are collected in view-tree order; the first is given the year and the second
        // the month.
        val wheels = pickers(activity.findViewById(R.id.wheelView))
        // Setting value from code does not call a NumberPicker's value-change listener, so the
        // screen has to read the wheels when next is pressed.
        wheels[0].value = 2019
        wheels[1].value = 3
        activity.findViewById<View>(R.id.nextBtnLayout).performClick()
        // Lets the switch to the level page finish before its list is read.
        shadowOf(Looper.getMainLooper()).idle()

        // The level page: the second level, then on
        val list = activity.findViewById<RecyclerView>(R.id.levelRecyclerView)
        assertEquals(2, list.adapter!!.itemCount)
        // Position 1 is the second of the two levels.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        activity.findViewById<View>(R.id.levelNextBtn).performClick()

        // Waits on the local AuthManager level before reading the server profile, so the save has
        // come back before the server is checked.
        idleUntil { AuthManager.instance.getUserLevel() == 2 }
        val profile = serverProfile()
        assertEquals("小米", profile["nickName"].asString)
        assertEquals(2019, profile["year"].asInt)
        assertEquals(3, profile["month"].asInt)
        assertEquals(2, profile["level"].asInt)
        assertEquals("进阶级", profile["levelName"].asString)

        // The exclusive page closes the screen a little later
        idleUntil {
            // Each try advances 500 ms of looper time, so delayed work such as the closing runs,
            // and the loop ends once the activity is finishing.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            activity.isFinishing
        }
        assertTrue(activity.isFinishing)
    }

    /**
     * Depth-first over the children in order. Pickers are kept, nested groups are searched, and
     * any other view adds nothing.
     */
    private fun pickers(group: ViewGroup): List<NumberPicker> = (0 until group.childCount).flatMap {
        when (val child = group.getChildAt(it)) {
            is NumberPicker -> listOf(child)
            is ViewGroup -> pickers(child)
            else -> listOf()
        }
    }
}
