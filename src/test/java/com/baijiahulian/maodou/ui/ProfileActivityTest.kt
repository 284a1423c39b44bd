/*
 * Opens the profile screen for the seeded user and checks the nickname, level, phone and unset age
 * it shows, then that its two buttons start the child-info and age screens. The nickname is
 * awaited first, and the other fields are read only after it appears.
 */
package com.baijiahulian.maodou.ui

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.baijiahulian.tvmaodou.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testutil.LocalServerRule
import testutil.idleUntil
import testutil.signIn

@RunWith(RobolectricTestRunner::class)
class ProfileActivityTest {

    @get:Rule
    val local = LocalServerRule()

    @Test
    fun showsTheChildsProfileAndLeadsToItsEdits() {
        // The seeded child: 小豆, level 1, no birthday given yet
        signIn("13800000001")
        val activity = Robolectric.buildActivity(ProfileActivity::class.java, ProfileActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get()
        idleUntil { text(activity, R.id.profileNickName) == "小豆" }
        // Level 1 shows as 启蒙级, and a missing birthday shows the profile_not_set string.
        assertEquals("启蒙级", text(activity, R.id.profileLevel))
        assertEquals("13800000001", text(activity, R.id.profilePhone))
        assertEquals(activity.getString(R.string.profile_not_set), text(activity, R.id.profileAge))

        activity.findViewById<View>(R.id.profileBabyInfoBtn).performClick()
        // nextStartedActivity takes the intent off the queue, so the second button's check sees
        // only its own start.
        assertEquals(BabyInfoActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // Runs queued main-looper work between the two clicks.
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<View>(R.id.profileEditAgeBtn).performClick()
        assertEquals(EditAgeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    /**
     * Reads a TextView's current text as a plain String for comparison.
     */
    private fun text(activity: ProfileActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()
}
