/*
 * Follows a first sign-in from the child profile form, through the training camp, to home. Saving
 * the profile with a nickname leads to TrainingCampActivity. Its start button then opens
 * HomePoemActivity and finishes the camp screen.
 */
package com.baijiahulian.maodou.ui

import android.content.Intent
import android.view.View
import android.widget.EditText
import com.baijiahulian.maodou.home.HomePoemActivity
import com.baijiahulian.tvmaodou.R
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
import testutil.signIn

@RunWith(RobolectricTestRunner::class)
class TrainingCampActivityTest {

    @get:Rule
    val local = LocalServerRule()

    @Test
    fun firstSignInGoesThroughTheTrainingCampToHome() {
        // A first sign-in fills the child's profile, and the server says to show the camp
        signIn("13800000002")
        val info = Robolectric.buildActivity(BabyInfoActivity::class.java).setup().get()
        info.findViewById<EditText>(R.id.nickNameEditText).setText("豆豆")
        info.findViewById<View>(R.id.saveButton).performClick()
        var camp: Intent? = null
        // nextStartedActivity consumes the intent, so it is kept in camp inside the loop; reading
        // it a second time would return nothing.
        idleUntil { shadowOf(info).nextStartedActivity?.also { camp = it } != null }
        assertEquals(TrainingCampActivity::class.java.name, camp!!.component!!.className)

        val activity = Robolectric.buildActivity(TrainingCampActivity::class.java, camp).setup().get()
        activity.findViewById<View>(R.id.trainingCampStart).performClick()
        var home: Intent? = null
        // The home intent is captured the same way once the start click's work has run.
        idleUntil { shadowOf(activity).nextStartedActivity?.also { home = it } != null }
        assertEquals(HomePoemActivity::class.java.name, home!!.component!!.className)
        assertTrue(activity.isFinishing)
    }
}
