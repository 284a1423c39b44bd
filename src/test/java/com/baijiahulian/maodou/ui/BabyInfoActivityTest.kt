/*
 * Fills in the child-info screen for a signed-in user, saves it, and checks what the local server
 * stored: nickname, gender, birth year and month, and the uploaded avatar bytes. The photo is
 * written straight into the file returned by the activity's private getPhotoFile, reached by
 * reflection, so saving uploads it as the avatar.
 */
package com.baijiahulian.maodou.ui

import android.view.View
import android.widget.EditText
import com.baijiahulian.tvmaodou.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testutil.LocalServerRule
import testutil.idleUntil
import testutil.serverProfile
import testutil.signIn
import java.io.File
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class BabyInfoActivityTest {

    @get:Rule
    val local = LocalServerRule()

    @Test
    fun nicknameGenderAndAvatarAreSaved() {
        signIn("13900000003")
        val activity = Robolectric.buildActivity(BabyInfoActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.nickNameEditText).setText("豆豆")
        activity.findViewById<View>(R.id.girlRadioButton).performClick()
        // The photo the screen uploads as the avatar (the camera's part)
        val photo = byteArrayOf(0xFF.toByte(), 0xD8.toByte(), 1, 2, 3, 4, 0xFF.toByte(), 0xD9.toByte())
        val photoFile = BabyInfoActivity::class.java.getDeclaredMethod("getPhotoFile").apply { isAccessible = true }.invoke(activity) as File
        photoFile.writeBytes(photo)

        activity.findViewById<View>(R.id.saveButton).performClick()
        // Runs queued work until the screen is finishing, so the server's profile is read only
        // after the save has gone through.
        idleUntil { activity.isFinishing }
        assertTrue(activity.isFinishing)
        val profile = serverProfile()
        assertEquals("豆豆", profile["nickName"].asString)
        // Clicking the girl button leads to gender 2 on the server.
        assertEquals(2, profile["gender"].asInt)
        // The pickers, left alone, stand at this month
        val now = Calendar.getInstance()
        assertEquals(now.get(Calendar.YEAR), profile["year"].asInt)
        // Calendar.MONTH counts from 0 and the profile from 1, so June is 5 here and 6 on the
        // server.
        assertEquals(now.get(Calendar.MONTH) + 1, profile["month"].asInt)
        // The profile holds the avatar as a URL; only its path is the key in the backend's avatar
        // map.
        val avatarPath = java.net.URI(profile["avatar"].asString).path
        assertArrayEquals(photo, local.server.backend.profile.avatars[avatarPath]!!.content)
    }
}
