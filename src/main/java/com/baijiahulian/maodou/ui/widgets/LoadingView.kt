package com.baijiahulian.maodou.ui.widgets

import android.content.Context
import android.widget.ProgressBar

/**
 * The spinner a screen lays over its content while it waits.
 */
class LoadingView(context: Context) : ProgressBar(context)
