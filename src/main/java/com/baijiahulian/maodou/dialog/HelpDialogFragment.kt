package com.baijiahulian.maodou.dialog

/**
 * How to use the app. A picture pop-up.
 */
class HelpDialogFragment : ImgDialogFragment()
