/*
 * Loads the rounded font from assets once, on first use, and hands every caller that same
 * Typeface.
 */
package com.baijiahulian.maodou.utils

import android.graphics.Typeface
import com.baijiahulian.maodou.MainApplication

private val zhunYuan: Typeface by lazy { Typeface.createFromAsset(MainApplication.instance.assets, "fonts/zhunyuan.ttf") }

/** The app's rounded title font */
fun getZHUNYUAN(): Typeface = zhunYuan
