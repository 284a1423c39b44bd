package com.baijiahulian.maodou.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.ixtavan.ei.common.animation.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.base.BaseActivity
import com.baijiahulian.maodou.ResourceIds
import com.baijiahulian.maodou.view.CustomWebView
import com.baijiahulian.tvmaodou.R

/**
 * The terms screen (route /terms/main): shows the user service agreement page. The companion
 * holds the addresses of the three agreement pages that the other screens open.
 */
class TermsActivity : BaseActivity() {

    companion object {
        private const val USE_TERMS_URL = "https://app.backend.example/agreement/user.html"
        private const val PRIVACY_POLICY_URL = "https://app.backend.example/agreement/privacy.html"
        private const val CHILD_POLICY_URL = "https://app.backend.example/agreement/child-privacy.html"

        /** 用户服务协议 */
        fun getUseTermsUrl(): String = USE_TERMS_URL

        /** 个人信息保护政策 */
        fun getPrivacyPolicyUrl(): String = PRIVACY_POLICY_URL

        /** 儿童隐私协议 */
        fun getChildPolicyUrl(): String = CHILD_POLICY_URL
    }

    /**
     * Posted when the timeout tip under the WeChat QR code is tapped, to ask for a new code.
     */
    class TermsEvent

    override fun getLayout(): Int = R.layout.activity_web_view

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(ResourceIds.ViewIds.goBackBtn).setOnClickListenerWithoutEffect {
            finish()
        }
        findViewById<CustomWebView>(ResourceIds.ViewIds.webView).run {
            settings.javaScriptEnabled = true
            loadUrl(getUseTermsUrl())
        }
    }

    override fun needShowGuideView(oldFocus: View?, newFocus: View?): Boolean = false
}
