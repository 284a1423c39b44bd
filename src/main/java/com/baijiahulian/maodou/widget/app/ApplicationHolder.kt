package com.baijiahulian.maodou.widget.app

import android.app.Application

/**
 * Holds the running application for the screen helpers (widget.screen); MainApplication sets it as
 * it starts.
 */
class ApplicationHolder {
    var application: Application? = null

    companion object {
        val holder = ApplicationHolder()
    }
}
