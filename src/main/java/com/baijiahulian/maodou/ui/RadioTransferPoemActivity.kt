/*
 * Sets the radio background and the startRadioFromNotification flag held in
 * RadioTransferActivity's companion. Then, 300 ms after each resume, it routes by AuthManager's
 * appType2 (2 opens the poem radio screen, anything else the regular one) and finishes. Unlike
 * RadioTransferActivity, onPause clears the pending route before calling super.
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

class RadioTransferPoemActivity : BaseActivity() {

    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<FrameLayout>(ResourceIds.ViewIds.rootLayout).setBackgroundResource(R.drawable.radio_bg)
        // This writes the same process-wide flag RadioTransferActivity sets, so either entry point
        // leaves it true.
        RadioTransferActivity.startRadioFromNotification = true
        FileLogger.debug("RadioTransferActivity", "onDestroy START_RADIO_FROM_NOTIFICATION ${RadioTransferActivity.startRadioFromNotification}")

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
        // A null token removes all pending callbacks and messages, so the delayed route cannot
        // fire after the pause.
        handler.removeCallbacksAndMessages(null)
        super.onPause()
    }

    override fun getLayout(): Int = R.layout.activity_transfer
}
