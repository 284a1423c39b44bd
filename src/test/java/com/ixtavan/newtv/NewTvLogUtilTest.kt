/*
 * Parses the JSON returned by NewTvLogUtil's deviceLogin2 into a NewTvLoginModel and checks that
 * it reads as a refusal. The error code must differ from "1", the uid must be empty, and the
 * message must contain "not authorised".
 */
package com.ixtavan.newtv

import com.google.gson.Gson
import com.ixtavan.newtv.sdk.NewTvLoginModel
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NewTvLogUtilTest {

    @Test
    fun deviceLoginReadsAsARefusalWithTheReason() {
        val login = Gson().fromJson(NewTvLogUtil.instance.deviceLogin2(), NewTvLoginModel::class.java)

        // authorised would be errorCode "1" with a uid
        assertNotEquals("1", login.getErrorCode())
        assertTrue(login.getUid().isEmpty())
        assertTrue(login.getMessage().contains("not authorised"))
    }
}
