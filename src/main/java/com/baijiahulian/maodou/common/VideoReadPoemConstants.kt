package com.baijiahulian.maodou.common

/**
 * Video dimensions of 720 by 1280 and a crop width of 720; only VIDEO_WIDTH can be reassigned.
 */
class VideoReadPoemConstants {
    companion object {
        var VIDEO_WIDTH = 720
        val VIDEO_HEIGHT = 1280
        val CROP_VIDEO_WIDTH = 720
    }
}
