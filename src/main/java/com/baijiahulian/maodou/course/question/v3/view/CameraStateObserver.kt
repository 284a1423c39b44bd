/*
 * Listens for camera state changes and, when the camera reports ready, copies the preview size
 * into shared static fields of QVideoReadPoemContainerView and derives the recording width in
 * VideoReadPoemConstants from it. It holds no state of its own, so each ready event simply
 * overwrites those shared values.
 */
package com.baijiahulian.maodou.course.question.v3.view

import androidx.lifecycle.Observer
import com.ixtavan.ei.common.logging.FileLogger
import com.baijiahulian.maodou.camera.viewmodel.CameraState
import com.baijiahulian.maodou.common.VideoReadPoemConstants

// 相机就绪时记录预览尺寸，并据此设置视频宽度
object CameraStateObserver : Observer<CameraState> {
    override fun onChanged(state: CameraState) {
        when (state.status) {
            1 -> {
                FileLogger.debug("QVideoReadPoemContainerView", "camera open ready")
                QVideoReadPoemContainerView.cameraPreviewWidth = state.previewWidth
                QVideoReadPoemContainerView.cameraPreviewHeight = state.previewHeight
                // Picks the shorter side; for example, 1280x720 gives 720, which becomes the width
                // unless it exceeds either limit below.
                val min = if (QVideoReadPoemContainerView.cameraPreviewHeight > QVideoReadPoemContainerView.cameraPreviewWidth){
                    QVideoReadPoemContainerView.cameraPreviewWidth
                } else {
                    QVideoReadPoemContainerView.cameraPreviewHeight
                }
                // 较短边超出限制时使用裁剪宽度
                VideoReadPoemConstants.VIDEO_WIDTH = if (min > VideoReadPoemConstants.CROP_VIDEO_WIDTH || min > VideoReadPoemConstants.VIDEO_HEIGHT){
                    VideoReadPoemConstants.CROP_VIDEO_WIDTH
                } else {
                    min
                }
            }
            2 -> {
                FileLogger.debug("QVideoReadPoemContainerView", "camera open error")
            }
        }
    }

}
