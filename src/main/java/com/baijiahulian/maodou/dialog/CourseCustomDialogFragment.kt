/*
 * Builds a full-screen dialog listing the custom-course offers passed under the argument
 * "list_customizeBean": one vertical column per offer, with its title above its picture, added in
 * list order to the container row. A close button dismisses it and takes the focus when the view
 * is created.
 */
package com.baijiahulian.maodou.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.baijiahulian.maodou.data.vo.CustomizeBean
import com.baijiahulian.maodou.widget.FontTextView
import com.baijiahulian.tvmaodou.R
import com.bumptech.glide.Glide

/**
 * 内容定制: the offers of custom course content ("list_customizeBean"), each its title over its
 * picture.
 */
class CourseCustomDialogFragment : BaseDialogFragment<BaseViewModel>() {

    override fun needFullScreen() = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_course_custom, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.findViewById<LinearLayout>(R.id.courseCustomList)
        // The cast is unchecked and safe-called: when the argument is missing or not a List, no
        // columns are added and only the close button shows.
        @Suppress("UNCHECKED_CAST")
        (arguments?.getSerializable("list_customizeBean") as? List<CustomizeBean>)?.forEach {
            val item = LinearLayout(requireContext())
            item.orientation = LinearLayout.VERTICAL
            item.addView(FontTextView(requireContext()).apply { text = it.title })
            val image = ImageView(requireContext())
            // Glide is bound to this fragment, so the picture load follows the fragment's
            // lifecycle.
            Glide.with(this).load(it.imageUrl).into(image)
            // The picture is sized 200 by 200 raw pixels; no dp conversion is applied here.
            item.addView(image, LinearLayout.LayoutParams(200, 200))
            list.addView(item)
        }
        val close = view.findViewById<View>(R.id.courseCustomClose)
        close.setOnClickListenerWithEffect { dismiss() }
        // Focus goes to the close button since the offer columns have no click listeners of their
        // own.
        close.requestFocus()
    }
}
