package com.baijiahulian.maodou.dialog

import com.alibaba.android.arouter.launcher.ARouter

/**
 * What inviting a friend brings: the picture leads to the invitation (transfer_introduction).
 */
open class TransferIntroductionDialogFragment : ImgDialogFragment() {
    override fun onImgClick() {
        ARouter.getInstance().build("/ui/transfer_introduction/InviteActivity").navigation(requireContext())
    }
}
