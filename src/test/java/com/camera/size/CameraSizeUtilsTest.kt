/*
 * Checks getPreviewOutputSize and getDisplaySmartSize against a shadow camera on a 1280x720
 * landscape display. camera builds CameraCharacteristics whose stream configuration map lists the
 * given output sizes. The expected pick is the largest offered size that fits within the view and
 * within Full HD. When no view size is given, the display's size is used as the limit.
 */
package com.camera.size

import android.hardware.camera2.CameraCharacteristics
import android.util.Size
import android.view.SurfaceHolder
import android.view.WindowManager
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.StreamConfigurationMapBuilder

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
class CameraSizeUtilsTest {

    /**
     * A getter, read on each use from the window manager's default display.
     */
    private val display get() = (RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay

    private fun camera(vararg sizes: Size): CameraCharacteristics {
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        // Each size is added as an output size, and the built map is then set on the shadow
        // characteristics.
        val map = StreamConfigurationMapBuilder.newBuilder().apply { sizes.forEach { addOutputSize(it) } }.build()
        shadowOf(characteristics).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map)
        return characteristics
    }

    @Test
    fun previewIsTheLargestSizeWithinTheViewAndFullHd() {
        // For a 1000x600 view, 1920x1080 and 1280x720 exceed it, which leaves 640x480. For a
        // 4000x3000 view, the Full HD cap rules out 3840x2160.
        val camera = camera(Size(3840, 2160), Size(1920, 1080), Size(1280, 720), Size(640, 480))
        // A view smaller than Full HD caps the preview
        assertEquals(Size(640, 480), getPreviewOutputSize(1000, 600, display, camera, SurfaceHolder::class.java))
        // A larger view is capped at 1920x1080
        assertEquals(Size(1920, 1080), getPreviewOutputSize(4000, 3000, display, camera, SurfaceHolder::class.java))
        // No size given: the display's 1280x720 is the limit
        assertEquals(Size(1280, 720), getPreviewOutputSize(0, 0, display, camera, SurfaceHolder::class.java))
        // With width 0 and height 300, the smart size takes the display's 1280 for the missing
        // width and keeps 300.
        assertEquals(SmartSize(1280, 300).toSize(), getDisplaySmartSize(0, 300, display).toSize())
    }
}
