/*
 * Runs AuditRepo calls against the local server of LocalServerRule and checks what was sent. The
 * first test checks the request path, the common query parameters, an empty utoken header and the
 * sign parameter. The second checks that a response with a non-success code surfaces as an
 * ApiException carrying that code.
 */
package com.ixtavan.ei.common.http

import com.baijiahulian.maodou.data.repo.AuditRepo
import com.ixtavan.ei.common.http.exception.ApiException
import com.ixtavan.ei.config.ConfigManager
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.security.MessageDigest
import testutil.LocalServerRule

@RunWith(RobolectricTestRunner::class)
class BackendServiceTest {

    @get:Rule
    val local = LocalServerRule()
    /**
     * The server is read through the rule on each access, so it is always the one the rule started
     * for the current test.
     */
    private val server get() = local.server

    @Test
    fun callCarriesTheCommonParamsSignatureAndTokenAndHandsOnTheData() {
        ConfigManager.instance.privateProtocol = true
        // huaweitv is under review in the stand-in's data
        assertEquals(1, AuditRepo.instance.getAuditInfo("TV-1").blockingFirst().getAuditStatus())

        // This is the request the audit call made, as recorded by the server.
        val request = server.takeRequest()
        val url = request.requestUrl
        assertEquals("/api/feihua/v1/config/audit", url.encodedPath())
        assertEquals("huaweitv", url.queryParameter("appId"))
        assertEquals("3903", url.queryParameter("appVerint"))
        assertEquals("2", url.queryParameter("apptype"))
        assertEquals("5f1e2d3c4b5a6978", url.queryParameter("did"))
        assertEquals(android.os.Build.MODEL, url.queryParameter("deviceModel"))
        // No one is signed in, so the token header is sent empty.
        assertEquals("", request.getHeader("utoken"))
        // Recomputes the sign: take every other parameter sorted by name, join them as name=value
        // with "&", append the fixed suffix, and hash that with MD5 into lowercase hex. For
        // example, a=1 and b=2 become "a=1&b=2" followed by the suffix.
        val signed = url.queryParameterNames().filter { it != "sign" }.sorted()
            .joinToString("&") { "$it=${url.queryParameter(it)}" } + "tv-poem-api"
        assertEquals(MessageDigest.getInstance("MD5").digest(signed.toByteArray()).joinToString("") { "%02x".format(it) },
            url.queryParameter("sign"))
    }

    @Test
    fun otherCodesRaiseApiException() {
        // awaitDone blocks for up to 10 s while the Observable terminates; errors() then holds the
        // single error it ended with.
        val error = AuditRepo.instance.sendPhoneInfoForBaidu("").test().awaitDone(10, java.util.concurrent.TimeUnit.SECONDS).errors()
        assertEquals("P0001", (error.single() as ApiException).code)
    }
}
