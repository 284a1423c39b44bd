package com.baijiahulian.maodou.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.baijiahulian.tvmaodou.R
import com.bumptech.glide.Glide

/**
 * A pop-up picture (argument "imgUrl") with a close button and, where [buttonText] gives one, a
 * button. A click on the picture or the button runs [onImgClick] and closes. The one-picture
 * pop-ups of the dialog routes are this with their own picture and click.
 */
open class ImgDialogFragment : BaseDialogFragment<BaseViewModel>() {

    override fun needFullScreen(): Boolean {
        return true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_img_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val img = view.findViewById<ImageView>(R.id.dialogImg)
        img.visibility = View.VISIBLE
        Glide.with(this).load(imgUrl()).into(img)
        img.setOnClickListenerWithEffect { onImgClick(); dismiss() }
        view.findViewById<View>(R.id.closeImgBtn).setOnClickListenerWithEffect { dismiss() }
        buttonText()?.let { text ->
            view.findViewById<View>(R.id.sureButtonBg).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.sureButton).apply {
                visibility = View.VISIBLE
                this.text = text
                setOnClickListenerWithEffect { onImgClick(); dismiss() }
            }
        }
    }

    open fun imgUrl(): String? = arguments?.getString("imgUrl")

    open fun buttonText(): String? = null

    open fun onImgClick() {}
}
