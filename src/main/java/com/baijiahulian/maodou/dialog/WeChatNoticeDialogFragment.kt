package com.baijiahulian.maodou.dialog

/**
 * The WeChat service account's code, to get the learning notices. A picture pop-up.
 */
class WeChatNoticeDialogFragment : ImgDialogFragment()
