package com.baijiahulian.maodou.home

import android.os.Bundle
import com.ixtavan.ei.common.base.BaseActivity
import com.baijiahulian.maodou.home2.HomeEntranceManager
import com.baijiahulian.tvmaodou.R
import me.jessyan.autosize.utils.ScreenUtils

/**
 * 首页: the home screen with its entrances.
 */
class HomePoemActivity : BaseActivity() {

    private lateinit var homeEntranceManager: HomeEntranceManager

    override fun getLayout() = R.layout.activity_home_poem

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        screenHeight = ScreenUtils.getScreenSize(this)[1]
        homeEntranceManager = HomeEntranceManager(this, mStatusLayoutManager!!.getRootLayout())
    }

    companion object {
        private var screenHeight = 0

        /** The height of the screen the home screen fills, once it has been created */
        fun getScreenHeight() = screenHeight
    }
}
