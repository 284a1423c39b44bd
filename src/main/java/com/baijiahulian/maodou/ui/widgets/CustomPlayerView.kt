package com.baijiahulian.maodou.ui.widgets

import android.content.Context
import android.util.AttributeSet
import com.google.android.exoplayer2.ui.PlayerView

/**
 * The ExoPlayer view the session's second players (the MV, the error clip) and the record results
 * play in.
 */
class CustomPlayerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : PlayerView(context, attrs, defStyleAttr)
