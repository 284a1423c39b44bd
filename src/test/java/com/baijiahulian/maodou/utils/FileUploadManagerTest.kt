/*
 * Checks that FileUploadManager keeps only the six newest upload tasks per user and lists only the
 * signed-in user's tasks. user sets the AuthManager user from JSON. Adding seven tasks for user
 * 1001 drops the first, removing one by opus id keeps the others in order, and switching users
 * leaves an empty list.
 */
package com.baijiahulian.maodou.utils

import com.google.gson.Gson
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.UserInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testutil.LocalServerRule

@RunWith(RobolectricTestRunner::class)
class FileUploadManagerTest {

    @get:Rule
    val local = LocalServerRule()

    /**
     * The uid is u followed by the user id, so each user gets distinct ids.
     */
    private fun user(userId: String) =
        AuthManager.instance.setUserInfo(Gson().fromJson("{\"uid\":\"u$userId\",\"userId\":\"$userId\"}", UserInfo::class.java))

    @Test
    fun keepsTheLastSixUploadsOfEachUser() {
        user("1001")
        // instance() returns one shared manager, so the tasks are still held after the user change
        // below.
        val uploads = FileUploadManager.instance()
        (1..7).forEach { uploads.addTask(UploadTask(it, "/works/$it.mp4", "1001", 1, 5)) }
        // Seven adds with ids 1 to 7 leave ids 2 to 7, because the oldest is dropped at the
        // seventh.
        assertEquals((2..7).toList(), uploads.getUploadList().map { it.opusId })

        // Removal is by opus id: 4 goes, and the rest keep their order.
        uploads.removeInfoInFileUploadManager(4)
        assertEquals(listOf(2, 3, 5, 6, 7), uploads.getUploadList().map { it.opusId })

        // Another child on this TV has none of them
        user("1002")
        assertTrue(uploads.getUploadList().isEmpty())
    }
}
