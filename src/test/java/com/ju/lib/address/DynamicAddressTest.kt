/*
 * Checks the address libraries against the local server. DynamicAddressManager fetches the
 * platform list, caches it in ADDRESS.json and maps PAY_HOST to PAY_HOST_PICKED. An AnalyticsAgent
 * given that manager as its resolver then sends a PAY_HOST request to the picked host. The second
 * test checks that ThirdAddressManager returns null and writes no cache when the answer lacks the
 * vendor's signature. It also checks that a request carrying SignatureChecker's default headers
 * throws HttpException.
 */
package com.ju.lib.address

import com.ju.lib.gslb.config.HttpException
import com.ju.lib.network.http.client.AnalyticsAgent
import com.ju.lib.sign.SignatureChecker
import localserver.JuEndpoints.PAY_HOST
import localserver.JuEndpoints.PAY_HOST_PICKED
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testutil.LocalServerRule
import testutil.idleUntil
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DynamicAddressTest {

    @get:Rule
    val local = LocalServerRule()
    /**
     * Both managers keep their cache files in the app's filesDir, where the tests look for them.
     */
    private val dir get() = RuntimeEnvironment.getApplication().filesDir

    @Test
    fun platformListIsFetchedCachedAndRequestsPickFromIt() {
        val addresses = DynamicAddressManager.getInstance(dir.path, "1.0", "dev-1")
        addresses.start()
        // Waits until the fetched list makes pickAddress return the picked host.
        idleUntil { addresses.pickAddress(PAY_HOST) == PAY_HOST_PICKED }
        assertEquals(PAY_HOST_PICKED, addresses.pickAddress(PAY_HOST))
        assertTrue(File(dir, "ADDRESS.json").readText().contains("api-pay.service.example"))

        AnalyticsAgent.init(AnalyticsAgent.builder().setAddressResolver(addresses).build(false, "dev-1", null))
        try {
            AnalyticsAgent.getInstance().newRequest().setUrl("$PAY_HOST/log/any").putParam("a", "1").execute()
            // The server logs method, path and host; the host is pay-b, not the PAY_HOST written
            // in the URL.
            assertEquals("GET /log/any pay-b.service.example", local.server.backend.ju.calls.last())
        } finally {
            // Re-inits the shared agent without the resolver, so later users of getInstance no
            // longer route through this manager.
            AnalyticsAgent.init(AnalyticsAgent.builder().build(false, "dev-1", null))
        }
    }

    @Test
    fun answersWithoutTheVendorsSignatureAreRefused() {
        val third = ThirdAddressManager(dir.path, "key", "iv", AppInfo("app", "dev-1", "7.0", "tv"))
        // A refused answer yields null, and no THIRD_ADDRESS.json is written.
        assertNull(third.fetchFromServer())
        assertFalse(File(dir, "THIRD_ADDRESS.json").exists())

        val signed = AnalyticsAgent.getInstance().newRequest().setUrl("https://dynhost.example/pubdatasvc/getAppServiceListV2")
            .addHeaders(SignatureChecker.createDefault())
        assertThrows(HttpException::class.java) { signed.execute() }
    }
}
