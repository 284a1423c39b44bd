package com.baijiahulian.maodou.ui

import android.os.Bundle
import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.base.BaseActivity
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.tvmaodou.R

/**
 * 新手训练营: shown once after a first sign-in has filled the child's profile (the edit's answer
 * says so, AuthManager.getFirstLogin()); starting goes on to home.
 */
class TrainingCampActivity : BaseActivity() {

    override fun getLayout() = R.layout.activity_training_camp

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val start = findViewById<View>(R.id.trainingCampStart)
        start.setOnClickListenerWithEffect {
            AuthManager.instance.setShouldShowTrainingCamp(false)
            ARouter.getInstance().build("/home/HomePoemActivity").navigation(this)
            finish()
        }
        start.requestFocus()
    }
}
