package com.baijiahulian.maodou.view

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/**
 * The WebView that the app's H5 screens declare in their layouts.
 */
class CustomWebView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : WebView(context, attrs)
