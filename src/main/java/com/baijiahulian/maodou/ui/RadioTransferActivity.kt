/*
 * Sets the radio background and raises the shared startRadioFromNotification flag. Then, 300 ms
 * after each resume, it routes to the poem radio screen when AuthManager's appType2 is 2,
 * otherwise to the regular radio screen, and finishes. Pausing cancels the pending route, so it
 * runs only after 300 ms of staying resumed.
 */
package com.baijiahulian.maodou.ui

import android.os.Bundle
import android.os.Handler
import android.widget.FrameLayout
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.base.BaseActivity
import com.ixtavan.ei.common.logging.FileLogger
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.ResourceIds
import com.baijiahulian.tvmaodou.R

class RadioTransferActivity : BaseActivity() {

    companion object {
        /**
         * This companion field is shared process-wide. RadioTransferPoemActivity also sets it to
         * true.
         */
        var startRadioFromNotification = false
    }

    /**
     * The no-argument Handler binds to the Looper of the creating thread, the main thread here, so
     * the delayed route runs on the UI thread.
     */
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<FrameLayout>(ResourceIds.ViewIds.rootLayout).setBackgroundResource(R.drawable.radio_bg)
        startRadioFromNotification = true
        FileLogger.debug("RadioTransferActivity", "onDestroy START_RADIO_FROM_NOTIFICATION $startRadioFromNotification")
    }

    override fun onResume() {
        super.onResume()
        handler.postDelayed({
            if (AuthManager.getInstance().appType2 == 2) {
                ARouter.getInstance().build("/radio/ui/RadioPoemActivity").navigation(this)
            } else {
                ARouter.getInstance().build("/radio/ui/RadioActivity").navigation(this)
            }
            finish()
        }, 300)
    }

    override fun onPause() {
        super.onPause()
        // Passing null clears every pending callback, so a pause within 300 ms stops the route and
        // finish.
        handler.removeCallbacksAndMessages(null)
    }

    override fun getLayout(): Int = R.layout.activity_transfer
}
