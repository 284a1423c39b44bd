package com.baijiahulian.maodou.dialog

/**
 * The customer-service teacher's WeChat code. A picture pop-up.
 */
class CustomerServiceDialogFragment : ImgDialogFragment()
