package com.baijiahulian.maodou.dialog

/**
 * A new version of the app is out. A picture pop-up.
 */
class AppUpgradeDialogFragment : ImgDialogFragment()
