/*
 * Checks how DeviceInfo picks the device MAC, its hashes and the platform id from system
 * properties, sysfs and global settings under Robolectric. Before each test and between steps, the
 * cached static values are cleared by reflection so the next call reads its sources again.
 */
package app.device

import android.provider.Settings
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowSystemProperties
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.security.MessageDigest

@RunWith(RobolectricTestRunner::class)
class DeviceInfoTest {

    private val resolver get() = RuntimeEnvironment.getApplication().contentResolver

    @Before
    fun forgetCachedIds() {
        ReflectionHelpers.setStaticField(DeviceInfo::class.java, "deviceMac", null)
        ReflectionHelpers.setStaticField(DeviceInfo::class.java, "macHash", null)
        // The tests treat -1 as a platform id not yet read.
        ReflectionHelpers.setStaticField(DeviceInfo::class.java, "platformId", -1)
    }

    /**
     * Lowercase hex of the digest, two digits per byte, the form DeviceInfo's hashes are compared
     * in.
     */
    private fun hex(algorithm: String, text: String) =
        MessageDigest.getInstance(algorithm).digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    @Test
    fun tvPanelTakesItsMacFromTheBootPropertyThenTheEthernetFile() {
        // On a TV the boot property's address is used, lowercased.
        ShadowSystemProperties.override("ro.build.characteristics", "tv")
        ShadowSystemProperties.override("ro.boot.mac", "AA:BB:CC:00:11:22")
        assertEquals("aa:bb:cc:00:11:22", DeviceInfo.getDeviceMac())
        assertEquals(hex("MD5", "aa:bb:cc:00:11:22"), DeviceInfo.getMacHash())
        val androidId = Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID)
        // The anonymous id is SHA-1 of the MAC, the ANDROID_ID and the given suffix, concatenated.
        assertEquals(hex("SHA-1", "aa:bb:cc:00:11:22${androidId}wifi"),
            DeviceInfo.getAnonymousId(RuntimeEnvironment.getApplication(), "wifi"))

        // Without the boot property: this machine's eth0 address, else the Bluetooth one
        forgetCachedIds()
        ShadowSystemProperties.override("ro.boot.mac", "")
        ShadowSystemProperties.override("ro.boot.btmac", "00:1A:7D:DA:71:13")
        val eth0 = File("/sys/class/net/eth0/address").takeIf { it.canRead() }?.readText()?.trim()
        // The expected value depends on the machine running the test: its readable, non-empty eth0
        // address, otherwise the Bluetooth property.
        assertEquals((eth0?.takeIf { it.isNotEmpty() } ?: "00:1A:7D:DA:71:13").lowercase(), DeviceInfo.getDeviceMac())
    }

    @Test
    fun boxPrefersBluetoothAndTheSystemSettingWinsOverAll() {
        ShadowSystemProperties.override("ro.build.characteristics", "mbx")
        ShadowSystemProperties.override("ro.boot.btmac", "00:1A:7D:DA:71:13")
        // For the mbx characteristic the Bluetooth property gives the address.
        assertEquals("00:1a:7d:da:71:13", DeviceInfo.getDeviceMac())

        forgetCachedIds()
        // Once set, the global setting wins, with its surrounding spaces trimmed.
        Settings.Global.putString(resolver, "mi_device_mac", " 10:20:30:40:50:60 ")
        assertEquals("10:20:30:40:50:60", DeviceInfo.getDeviceMac())
    }

    @Test
    fun platformIdFromSettingOrProductOverride() {
        ShadowSystemProperties.override("ro.mitv.product.platformid", "620")
        assertEquals(620, DeviceInfo.getPlatformId())

        forgetCachedIds()
        // The global setting overrides the product property read just before.
        Settings.Global.putInt(resolver, "mi_platform_id", 803)
        assertEquals(803, DeviceInfo.getPlatformId())
    }
}
