package com.baijiahulian.maodou.camera.viewmodel

/**
 * The camera preview's state: status 1 open (with the preview's size), 2 failed.
 */
class PreviewState(val status: Int, val previewWidth: Int = 0, val previewHeight: Int = 0)

/** The preview's state under the name its observers use */
typealias CameraState = PreviewState
