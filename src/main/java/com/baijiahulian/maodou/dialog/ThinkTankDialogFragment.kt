/*
 * Shows a full-screen dialog with one image and a close button. The image address is read from the
 * fragment arguments under the key "url" and loaded with Glide into the layout's image view, and
 * the close button dismisses the dialog without a click effect.
 */
package com.baijiahulian.maodou.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.ixtavan.ei.common.animation.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.baijiahulian.maodou.ResourceIds
import com.baijiahulian.tvmaodou.R
import com.bumptech.glide.Glide

class ThinkTankDialogFragment : BaseDialogFragment<BaseViewModel>() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        //更改 boolean值后需要更改dialog大小
        return LayoutInflater.from(context).inflate(R.layout.fragment_thinktank_dialog, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The lookup is nullable, but the !! below throws NullPointerException if the layout has
        // no view with this id.
        val img: ImageView? = requireView().findViewById(ResourceIds.ViewIds.img)
        // Glide.with on the activity ties this load to the hosting activity's lifecycle rather
        // than to this fragment's.
        Glide.with(requireActivity())
                .load(arguments?.getString("url"))
                .into(img!!)
        requireView().findViewById<ImageView>(ResourceIds.ViewIds.closeImgBtn).setOnClickListenerWithoutEffect {
            dismiss()
        }

    }
    //需要全屏的dialog设F为true
    override fun needFullScreen(): Boolean {
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    companion object
}
