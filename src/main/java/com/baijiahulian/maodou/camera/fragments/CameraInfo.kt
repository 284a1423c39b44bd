package com.baijiahulian.maodou.camera.fragments

import android.util.Size

/**
 * One output size of a camera that can record: its label, id, size, frame rate and lens facing.
 */
data class CameraInfo(val title: String, val cameraId: String, val size: Size, val fps: Int, val lensFacing: String)
