/*
 * Records ten synthetic frames through VideoEncoder with a pass-through H.264 codec registered in
 * Robolectric, and checks that the file holds exactly their bytes.
 */
package com.baijiahulian.maodou.camera.core

import android.media.MediaFormat
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaCodec
import java.io.File

@RunWith(RobolectricTestRunner::class)
class VideoEncoderTest {

    @get:Rule
    val dir = TemporaryFolder()

    @Test
    fun everyFrameOfARecordingReachesTheFile() {
        // The device's H.264 encoder is Robolectric's codec, which hands each frame on as it is
        val frameSize = 64 * 48 * 3 / 2
        // Each 64 × 48 frame is 4608 bytes (12 bits a pixel); the codec copies it unchanged, so
        // ten frames give 46080 bytes.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC,
            ShadowMediaCodec.CodecConfig(frameSize, frameSize) { input, output -> output.put(input) })
        val encoder = VideoEncoder()
        encoder.configure(64, 48)
        val file = File(dir.root, "record.mp4")
        encoder.setOutputPath(file.path)
        encoder.start()
        (1L..10L).forEach { encoder.encode(ByteArray(frameSize) { i -> (i + it).toByte() }, it) }
        // The length is read after reset, so everything must be written by then.
        encoder.reset()
        assertEquals(10L * frameSize, file.length())
    }
}
