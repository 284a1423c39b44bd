package testutil

import android.provider.Settings
import localserver.LocalServer
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment

/**
 * The stand-in servers for one test, with the device's ANDROID_ID set as a device has it; after
 * the test the account is signed out of AuthManager (which outlives the test's application) and
 * the servers stop.
 */
class LocalServerRule : ExternalResource() {

    lateinit var server: LocalServer

    override fun before() {
        server = LocalServer.start()
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "5f1e2d3c4b5a6978")
    }

    override fun after() {
        signOut()
        server.stop()
    }
}
