/*
 * Shows the user's magic stone count from AppGlobals2.magicStoneNumber in the activity_magic_store
 * layout. A back button with a click effect calls onBackPressed. Any audio from AudioPlayer is
 * stopped whenever the screen pauses.
 */
package com.baijiahulian.maodou.store

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.base.BaseActivity
import com.baijiahulian.maodou.ResourceIds
import com.baijiahulian.maodou.utils.AppGlobals2
import com.baijiahulian.maodou.utils.AudioPlayer
import com.baijiahulian.tvmaodou.R

/*
 * 我的魔法石
 */
class MagicStoreActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initListener()
        // The count is read once at creation, so later changes to AppGlobals2.magicStoneNumber
        // appear only when the screen is created again.
        findViewById<TextView>(ResourceIds.ViewIds.magicStoneNumber).text =
            AppGlobals2.magicStoneNumber.toString()
    }

    private fun initListener() {
        findViewById<ImageView>(ResourceIds.ViewIds.commonBack).setOnClickListenerWithEffect {
            onBackPressed()
        }
    }

    override fun onPause() {
        super.onPause()
        // Stopping here, not later in the lifecycle, silences sound as soon as the screen leaves
        // the foreground, including when the back button closes it.
        AudioPlayer.stop()
    }

    override fun getLayout(): Int {
        return R.layout.activity_magic_store
    }
}
