/*
 * Turns a serialized CommonPopWindow passed in the "route" extra into a dialog. Its fields are
 * copied as ARouter arguments for the "/dialog/routeDialog" route, and the object that comes back
 * is shown as a DialogFragment over this activity. Without the extra, the activity finishes at
 * once.
 */
package com.baijiahulian.maodou.ui

import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.http.CommonPopWindow
import com.ixtavan.ei.common.logging.FileLogger
import com.baijiahulian.tvmaodou.R

class RouteActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // The window flags are set before super.onCreate and setContentView, so the screen stays
        // on and the activity opens fullscreen without a status bar.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        super.onCreate(savedInstanceState)
        FileLogger.debug("RouteActivity", "onCreate")
        setContentView(R.layout.activity_route)
        val model = intent.getSerializableExtra("route")
        val directFragment = if (model != null) {
            val dataModel: CommonPopWindow = model as CommonPopWindow
            // For a fragment route, navigation(this) returns the fragment instance built with
            // these arguments instead of starting a screen, which is why it is cast to
            // DialogFragment below.
            val directFragment = ARouter.getInstance()
                .build("/dialog/routeDialog")
                .withString("imgUrl", dataModel.imgUrl)
                .withString(
                    "voiceUrl",
                    dataModel.voiceUrl
                )
                .withString(
                    "entrancemode",
                    dataModel.entranceMode
                )
                .withInt("to", dataModel.to)
                .withString("route", dataModel.route)
                .withString("URL", dataModel.url)
                .withInt("mediaType", dataModel.mediaType)
                .withString(
                    "buttonText",
                    dataModel.buttonText
                )
                .withString(
                    "mediaUrl",
                    dataModel.mediaUrl
                )
                .navigation(this)
            directFragment
        } else {
            // With no route extra there is nothing to show, so the activity closes and return
            // skips the dialog code.
            finish()
            return
        }
        val dialog: DialogFragment = directFragment as DialogFragment
        // The tag check stops a second copy from being added when a fragment with this tag is
        // already in the fragment manager.
        if (supportFragmentManager.findFragmentByTag("commonDialogFragment") == null) {
            dialog.show(supportFragmentManager, "commonDialogFragment")
        }
    }

    companion object {
        const val TAG = "RouteActivity"
    }
}
