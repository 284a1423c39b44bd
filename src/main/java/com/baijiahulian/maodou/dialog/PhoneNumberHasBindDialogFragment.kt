package com.baijiahulian.maodou.dialog

/**
 * The phone number is bound to another account already. A picture pop-up.
 */
class PhoneNumberHasBindDialogFragment : ImgDialogFragment()
