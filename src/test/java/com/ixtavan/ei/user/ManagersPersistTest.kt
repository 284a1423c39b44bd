/*
 * Sets values through the ConfigManager, AuthManager and BackendEnv singletons, then builds fresh
 * ConfigManager and AuthManager objects and checks that they read the same values back. Each
 * setter must therefore store its value where a new instance reads it, not only in the singleton's
 * fields.
 */
package com.ixtavan.ei.user

import com.ixtavan.ei.common.http.BackendEnv
import com.ixtavan.ei.config.ConfigManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ManagersPersistTest {

    @Test
    fun stateSetThroughTheManagersIsThereForTheNextStart() {
        ConfigManager.instance.privateProtocol = true
        ConfigManager.instance.vipState = 2
        ConfigManager.instance.recordDuringTime = "8_6_12_8"
        AuthManager.instance.setPhoneNumber("13800000000")
        AuthManager.instance.setAppType(2)
        // The device id is read once here and must come back unchanged from a new AuthManager.
        val deviceId = AuthManager.instance.getDeviceId()
        BackendEnv.instance.apiUrl = "https://api.app-server.example"

        // New managers read what the next start of the app would read
        val config = ConfigManager()
        assertTrue(config.privateProtocol)
        assertEquals(2, config.vipState)
        assertEquals("8_6_12_8", config.recordDuringTime)
        val auth = AuthManager()
        assertEquals("13800000000", auth.getPhoneNumber())
        assertEquals(2, auth.getAppType())
        assertEquals(deviceId, auth.getDeviceId())
    }
}
