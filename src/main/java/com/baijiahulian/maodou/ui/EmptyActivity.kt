/*
 * Sets a transparent background on the activity_transfer root layout and finishes at once in
 * onCreate, so the activity closes as soon as it is created.
 */
package com.baijiahulian.maodou.ui

import android.graphics.Color
import android.os.Bundle
import android.widget.FrameLayout
import com.ixtavan.ei.common.base.BaseActivity
import com.baijiahulian.maodou.ResourceIds
import com.baijiahulian.tvmaodou.R

class EmptyActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<FrameLayout>(ResourceIds.ViewIds.rootLayout).setBackgroundColor(Color.parseColor("#00000000"))
        finish()
    }

    override fun getLayout(): Int = R.layout.activity_transfer
}
