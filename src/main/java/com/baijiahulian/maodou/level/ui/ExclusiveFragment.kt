/*
 * Plays the exclusive GIF in exclusiveImg in an endless loop, and three seconds after it is ready
 * posts FinishChangeLevelEvent. Cleared and failed loads do nothing, so the event is posted only
 * once a GIF has actually loaded.
 */
package com.baijiahulian.maodou.level.ui

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.baijiahulian.tvmaodou.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import kotlinx.android.synthetic.main.fragment_exclusive_layout.*
import org.greenrobot.eventbus.EventBus

/**
 *
 * description : 专注性训练页面
 */
class ExclusiveFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_exclusive_layout, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState);
        loadExclusiveImage();
    }

    private fun loadExclusiveImage() {
        // A CustomViewTarget ties the request to exclusiveImg, so Glide can clear it with that
        // view.
        Glide.with(this).asGif().load(R.drawable.exclusive).into(object :
            CustomViewTarget<ImageView, GifDrawable>(exclusiveImg) {
            override fun onResourceCleared(placeholder: Drawable?) {}
            override fun onLoadFailed(errorDrawable: Drawable?) {}
            override fun onResourceReady(resource: GifDrawable, transition: Transition<in GifDrawable>?) {
                exclusiveImg.setImageDrawable(resource)
                // A loop count of -1 makes the GIF repeat forever, for as long as the page stays
                // visible.
                resource.setLoopCount(-1);
                resource.start()
                // The delay is posted on the image view's handler, so the 3000 ms count starts
                // from the moment the GIF is ready, not from when the fragment is created.
                exclusiveImg.postDelayed (
                    Runnable {
                        EventBus.getDefault().post(FinishChangeLevelEvent());
                    },3000
                )
            }
        })
    }

}
