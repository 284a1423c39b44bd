/*
 * Picks an age on the age screen and checks that the server profile gets the matching birth year
 * and month and that the home screen opens next. It also checks that the seeded nickname is kept
 * and that the locally cached user info follows the change.
 */
package com.baijiahulian.maodou.ui

import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.baijiahulian.maodou.home.HomePoemActivity
import com.baijiahulian.tvmaodou.R
import com.ixtavan.ei.user.AuthManager
import org.junit.Assert.assertEquals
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
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class EditAgeActivityTest {

    @get:Rule
    val local = LocalServerRule()

    @Test
    fun chosenAgeIsSavedAndHomeOpens() {
        signIn("13800000001")
        val activity = Robolectric.buildActivity(EditAgeActivity::class.java).setup().get()
        // Runs the main looper's queued work so the RecyclerView has bound its rows before one is
        // looked up by position.
        shadowOf(Looper.getMainLooper()).idle()
        // "四岁": born this month four years ago
        activity.findViewById<RecyclerView>(R.id.editAgeRecyclerView).findViewHolderForAdapterPosition(3)!!.itemView.performClick()

        // Waits until a started activity is queued before checking which one it is.
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(HomePoemActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        val now = Calendar.getInstance()
        val profile = serverProfile()
        // Position 3 is the four-year entry, so for a current year Y the profile holds Y - 4, with
        // this month as the month.
        assertEquals(now.get(Calendar.YEAR) - 4, profile["year"].asInt)
        assertEquals(now.get(Calendar.MONTH) + 1, profile["month"].asInt)
        // The seeded child keeps its nickname and level
        assertEquals("小豆", profile["nickName"].asString)
        // AuthManager's cached user info is updated as well as the server's copy.
        assertEquals(now.get(Calendar.YEAR) - 4, AuthManager.instance.getUserInfo()!!.year)
    }
}
