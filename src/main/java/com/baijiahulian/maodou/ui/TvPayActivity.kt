package com.baijiahulian.maodou.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.baijiahulian.maodou.utils.ChannelUtils
import com.pay.ui.PayActivity

/**
 * The TV pay route (/ui/TvPayActivity) that a promotion opens with its pay link ("url"): hands the
 * link's parameters on as extras to the TV store's pay screen (PayActivity), or on the Huan
 * channel to its pay page (TVPaySecondActivity), and returns what that screen returns.
 */
class TvPayActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) return
        val link = Uri.parse(intent.getStringExtra("url") ?: "")
        val screen = if (ChannelUtils.checkChannel("huanwangtv")) TVPaySecondActivity::class.java else PayActivity::class.java
        val pay = Intent(this, screen)
        for (name in link.queryParameterNames) {
            pay.putExtra(name, link.getQueryParameter(name))
        }
        startActivityForResult(pay, PAY)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        setResult(resultCode, data)
        finish()
    }

    companion object {
        private const val PAY = 1
    }
}
