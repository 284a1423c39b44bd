/*
 * Shows one image whose URL arrives in the CONTENT_IMAGE_URL extra, loading it with Glide into
 * contentIV. onCreate runs initData, playBgMusic(false) and initListener in that order. A click on
 * commonBack goes through onClick to onBackPressed, which finishes the activity just as the back
 * key does.
 */
package com.baijiahulian.maodou.ui

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.logging.FileLogger
import com.ixtavan.ei.common.mvvm.BaseMvvmActivity
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import com.baijiahulian.maodou.viewmodel.CourseDataViewModel
import com.baijiahulian.tvmaodou.R
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.activity_tv_lead_to_app.*

class TVLeadToAppActivity : BaseMvvmActivity<CourseDataViewModel>(), View.OnClickListener {

    // Gives the base activity the factory kept by ViewModelFactoryHolder for building its
    // CourseDataViewModel.
    override fun getViewModelFactory(): ViewModelProvider.Factory? {
        return ViewModelFactoryHolder.provideFactory()
    }

    private var contentUrl = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FileLogger.debug("TVLeadToAppActivity", "onCreate")
        initData()
        playBgMusic(false)
        initListener()
    }

    override fun onStart() {
        super.onStart()
        FileLogger.debug("TVLeadToAppActivity", "onStart")
    }

    private fun initListener() {
        commonBack.setOnClickListenerWithEffect(this)
    }


    override fun onDestroy() {
        super.onDestroy()
        FileLogger.debug("TVLeadToAppActivity", "onDestroy")
    }



    private fun initData() {
        // A missing intent or extra leaves the URL empty rather than null; the value is kept in
        // contentUrl and logged before loading.
        contentUrl = intent?.getStringExtra(CONTENT_IMAGE_URL) ?: ""
        FileLogger.debug("TVLeadToAppActivity", "图片链接:$contentUrl")
        Glide.with(this).load(contentUrl).into(contentIV)
    }


    override fun onBackPressed() {
        FileLogger.debug("TVLeadToAppActivity", "onBackPressed")
        finish()
    }

    companion object {
        const val CONTENT_IMAGE_URL = "content_image_url"
    }

    override fun getLayout(): Int {
        return R.layout.activity_tv_lead_to_app
    }


    override fun onClick(v: View?) {
        // Views are matched by equality, so clicks from any view other than commonBack are
        // ignored.
        when(v){
            commonBack -> onBackPressed()
        }

    }
    // Answers false for every pair of old and new focus views.
    override fun needShowGuideView(oldFocus: View?, newFocus: View?): Boolean {
        return false
    }
}
