/*
 * Handles an SMS deep link. It reads the opensource and scene query parameters and reports an
 * Open_SMS_link event only when opensource is sms and scene is non-blank. In every case it then
 * starts SplashActivity and finishes.
 */
package com.baijiahulian.maodou.ui

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.ixtavan.lib.logging.EvalLog
import com.baijiahulian.maodou.common.ReportConstants

class SmsLinkActivity : AppCompatActivity() {

    companion object {
        private const val TAG = "SmsLinkActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = intent
        val uri = intent.data
        val opensource = uri?.getQueryParameter("opensource")
        val scene = uri?.getQueryParameter("scene") ?: ""
        EvalLog.logWithTag(TAG, "uri: ${intent.data}, openSource: $opensource, scene: $scene")
        // With no URI, opensource is null and scene is empty, so nothing is reported; a query of
        // ?opensource=sms&scene=renew reports SMS_scene=renew.
        if (opensource == "sms" && scene.isNotBlank()) {
            ReportConstants.sensorsReportEventTrack(
                "Open_SMS_link",
                ReportConstants.getMapWithKeyAndValue(mapOf("SMS_scene" to scene))
            )
        }
        // Jump to splash activity directly.
        startActivity(Intent(this, SplashActivity::class.java))
        finish()

    }
}
