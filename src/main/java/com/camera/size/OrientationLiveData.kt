package com.camera.size

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.view.OrientationEventListener
import androidx.lifecycle.LiveData

/**
 * The rotation, in degrees, of the camera's output relative to how the device is held; it changes
 * while observed, as the device turns.
 */
class OrientationLiveData(
    context: Context,
    private val characteristics: CameraCharacteristics
) : LiveData<Int>() {

    private val listener = object : OrientationEventListener(context.applicationContext) {
        override fun onOrientationChanged(orientation: Int) {
            if (orientation == ORIENTATION_UNKNOWN) return
            // The device's angle, snapped to the nearest quarter turn
            val rotation = (orientation + 45) / 90 * 90 % 360
            val relative = computeRelativeRotation(rotation)
            if (relative != value) postValue(relative)
        }
    }

    private fun computeRelativeRotation(deviceRotation: Int): Int {
        val sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION) ?: 0
        // A front camera is mirrored, so it turns with the device instead of against it
        val sign = if (characteristics.get(CameraCharacteristics.LENS_FACING) ==
            CameraCharacteristics.LENS_FACING_FRONT) 1 else -1
        return (sensorOrientation - deviceRotation * sign + 360) % 360
    }

    override fun onActive() = listener.enable()

    override fun onInactive() = listener.disable()
}
