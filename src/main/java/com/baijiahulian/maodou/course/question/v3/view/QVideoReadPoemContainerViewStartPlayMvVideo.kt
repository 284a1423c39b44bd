/*
 * Starts the MV for one layout, unless that layout's source is already playing. It looks up the
 * local file through ResourcePathCache and makes the MV player, white container image and cover
 * visible. When the file exists, it sets playWhenReady on the container's mvPlayer, records the
 * source, prepares a media source from the file path and picks the repeat mode from playMode. It
 * then registers a player listener and a video listener, both built around this runnable. The
 * container supplies the state this runnable reads and writes: currentPlayingSource and mvPlayer.
 */
package com.baijiahulian.maodou.course.question.v3.view

import android.view.View
import android.widget.ImageView
import com.ixtavan.ei.common.logging.FileLogger
import com.baijiahulian.maodou.ResourceIds
import com.baijiahulian.maodou.course.question2.ResourcePathCache
import com.baijiahulian.maodou.course.resource.CourseLayout
import com.baijiahulian.maodou.ui.widgets.CustomPlayerView
import com.google.android.exoplayer2.Player

/**
 * 开始播放mv
 */
internal class QVideoReadPoemContainerViewStartPlayMvVideo(val container: QVideoReadPoemContainerView, val layout: CourseLayout) : Runnable {
    override fun run() {
        // Running again for the same source stops here, so the player is not re-prepared and no
        // further listeners are added.
        if (container.currentPlayingSource == layout.source) {
            FileLogger.debug("QVideoReadPoemContainerView", "当前MV已经开始播放")
            return
        }

        val mvFile = ResourcePathCache.getResourceFile(layout.source)
        val playerView = container.findViewById<CustomPlayerView>(ResourceIds.ViewIds.rightMvPlayer)
        // The three views are made visible before the file check, so they stay visible even when
        // the file is missing and only a log line follows.
        playerView.visibility = View.VISIBLE
        val whiteContainerImageView = container.findViewById<ImageView>(ResourceIds.ViewIds.whiteContainerImageView)
        whiteContainerImageView.visibility = View.VISIBLE
        val mvCover = container.findViewById<ImageView>(ResourceIds.ViewIds.mvCover)
        mvCover.visibility = View.VISIBLE
        if (mvFile != null) {
            FileLogger.debug("QVideoReadPoemContainerView", "startPlayMvVideo ${mvFile.absolutePath}")

            container.mvPlayer?.run {
                playWhenReady = true
            }

            // The source is recorded only when a file was found, so a later run for a missing file
            // goes through the whole path again.
            container.currentPlayingSource = layout.source
            container.mvPlayer?.run {
                prepare(container.createTestSource(mvFile.absolutePath))
            }

            //播放start
            if (layout.playMode == 2) {
                FileLogger.debug("QVideoReadPoemContainerView", "mv 循环播放")
                container.mvPlayer?.run {
                    repeatMode = Player.REPEAT_MODE_ALL
                }
            } else if (layout.playMode == 1) {
                FileLogger.debug("QVideoReadPoemContainerView", "mv 停在最后一帧")
                container.mvPlayer?.run {
                    repeatMode = Player.REPEAT_MODE_OFF
                }
            }

            container.mvPlayer?.run {
                // Every run that gets this far adds one more listener pair to the shared mvPlayer.
                // Only the source check at the top keeps a repeat of the same layout from stacking
                // listeners.
                addListener(QVideoReadPoemContainerViewStartPlayMvVideoPlayerEventListener(this@QVideoReadPoemContainerViewStartPlayMvVideo))
            }

            container.mvPlayer?.run {
                addVideoListener(QVideoReadPoemContainerViewStartPlayMvVideoVideoListener(this@QVideoReadPoemContainerViewStartPlayMvVideo))
            }
        } else {
            FileLogger.debug("QVideoReadPoemContainerView", "mv文件不存在")
        }
    }

}
