/*
 * Shows a personal center screen with two panels and a back button, each wired to navigation once
 * in onCreate. The left panel opens the works screen and the right panel opens the card screen
 * through ARouter paths. The back button behaves like the system back key.
 */
package com.baijiahulian.maodou.course

import android.os.Bundle
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.logging.FileLogger
import com.ixtavan.ei.common.mvvm.BaseMvvmActivity
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.baijiahulian.tvmaodou.R

class PersonalCenterActivity : BaseMvvmActivity<BaseViewModel>() {

    companion object {
        const val TAG = "PersonalCenterActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initListener()
    }

    private fun initListener() {
        FileLogger.debug(TAG, "initListener")
        findViewById<ConstraintLayout>(com.baijiahulian.maodou.R.id.leftConstraintLayout).setOnClickListenerWithEffect {
            FileLogger.debug(TAG, "worksImageView click")
            // Routes are resolved by string path at click time, so a typo here still compiles and
            // shows up only when the panel is tapped.
            ARouter.getInstance().build("/works/WorksActivity").navigation(this)
        }
        findViewById<ConstraintLayout>(com.baijiahulian.maodou.R.id.rightConstraintLayout).setOnClickListenerWithEffect {
            FileLogger.debug(TAG, "poemCardImageView click")
            ARouter.getInstance().build("/card/CardActivity").navigation(this)
        }
        // If the layout lacks commonBack, findViewById returns null and this call fails when
        // onCreate runs.
        findViewById<ImageView>(com.baijiahulian.maodou.R.id.commonBack).setOnClickListenerWithEffect {
            FileLogger.debug(TAG, "commonBack click")
            onBackPressed()
        }
    }

    override fun getLayout(): Int {
        return R.layout.activity_poem_personal_center
    }
}
