package com.baijiahulian.maodou.dialog

import com.baijiahulian.tvmaodou.R

/**
 * A coupon won: its amount (argument "arg_param_money") on the button, which closes it.
 */
class CouponDialogFragment : ImgDialogFragment() {
    override fun buttonText(): String = getString(R.string.coupon_get_money, arguments?.getString("arg_param_money"))
}
