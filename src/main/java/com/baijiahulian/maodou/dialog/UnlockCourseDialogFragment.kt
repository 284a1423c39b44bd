package com.baijiahulian.maodou.dialog

import com.alibaba.android.arouter.launcher.ARouter

/**
 * Unlock the full course: its picture (course_buy_bg_url) and button (course_buy_btn) lead to the
 * course's pay page (course_buy_url).
 */
class UnlockCourseDialogFragment : ImgDialogFragment() {
    override fun imgUrl(): String? = arguments?.getString("course_buy_bg_url")

    override fun buttonText(): String? = arguments?.getString("course_buy_btn")

    override fun onImgClick() {
        ARouter.getInstance().build("/ui/PayWebViewActivity")
            .withString("url", arguments?.getString("course_buy_url"))
            .navigation(requireContext())
    }
}
