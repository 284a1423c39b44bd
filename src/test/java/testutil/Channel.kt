/*
 * Builds a bare file holding only an APK signing block with one JSON channel pair and a ZIP end
 * record, then makes it the test app's sourceDir.
 */
package testutil

import org.robolectric.RuntimeEnvironment
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** Gives the app's package the store channel, written into its signing block as Walle writes it */
fun walleChannel(channel: String) {
    val value = """{"channel":"$channel"}""".toByteArray()
    val pair = ByteBuffer.allocate(12 + value.size).order(ByteOrder.LITTLE_ENDIAN).putLong(4L + value.size).putInt(0x71777777).put(value)
    val blockSize = pair.capacity() + 24L
    val apk = ByteBuffer.allocate(8 + blockSize.toInt() + 22).order(ByteOrder.LITTLE_ENDIAN)
        .putLong(blockSize).put(pair.array()).putLong(blockSize).put("APK Sig Block 42".toByteArray())
    val centralDirectory = apk.position()
    // The end record's central-directory offset is where the block ends, which is where readers
    // look for the block; channel "x" gives 59.
    apk.putInt(0x06054b50).put(ByteArray(12)).putInt(centralDirectory).putShort(0)
    val file = File.createTempFile("channel", ".apk").apply { deleteOnExit(); writeBytes(apk.array()) }
    RuntimeEnvironment.getApplication().applicationInfo.sourceDir = file.path
}
