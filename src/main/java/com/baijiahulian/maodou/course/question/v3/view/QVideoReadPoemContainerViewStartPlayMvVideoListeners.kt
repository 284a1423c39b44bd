/*
 * Two listeners hide the MV cover image that sits in the container of
 * QVideoReadPoemContainerViewStartPlayMvVideo: one hides it when the player becomes ready, the
 * other at the first rendered frame. Whichever fires first hides it, and the later call sets GONE
 * again, which changes nothing.
 */
package com.baijiahulian.maodou.course.question.v3.view

import android.view.View
import android.widget.ImageView
import com.baijiahulian.maodou.ResourceIds
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.video.VideoListener

/** Takes the MV's cover away once the MV plays */
internal class QVideoReadPoemContainerViewStartPlayMvVideoPlayerEventListener(private val runnable: QVideoReadPoemContainerViewStartPlayMvVideo) : Player.EventListener {
    override fun onPlaybackStateChanged(state: Int) {
        // Buffering, idle and ended states leave the cover as it is.
        if (state == Player.STATE_READY) {
            runnable.container.findViewById<ImageView>(ResourceIds.ViewIds.mvCover).visibility = View.GONE
        }
    }
}

/** Takes the MV's cover away at its first frame */
internal class QVideoReadPoemContainerViewStartPlayMvVideoVideoListener(private val runnable: QVideoReadPoemContainerViewStartPlayMvVideo) : VideoListener {
    override fun onRenderedFirstFrame() {
        runnable.container.findViewById<ImageView>(ResourceIds.ViewIds.mvCover).visibility = View.GONE
    }
}
