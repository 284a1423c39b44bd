package com.baijiahulian.maodou.dialog

import com.alibaba.android.arouter.launcher.ARouter

/**
 * Get the trial course: the picture leads to the trial's page (argument "url") in the portrait
 * web page, as UnlockCourseTestDialogFragment does.
 */
class GetCourseTestDialogFragment : ImgDialogFragment() {
    override fun onImgClick() {
        arguments?.getString("url")?.let {
            ARouter.getInstance().build("/ui/verticalscreenwebview").withString("url", it).navigation(requireContext())
        }
    }
}
