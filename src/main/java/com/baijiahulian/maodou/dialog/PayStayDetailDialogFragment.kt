package com.baijiahulian.maodou.dialog

import com.baijiahulian.tvmaodou.R

/**
 * Asked when the pay page is left without buying: buy now, or leave.
 */
class PayStayDetailDialogFragment : PayLeaveDialogFragment(R.string.pay_stay_detail_text) {
    interface OnButtonClickListener : PayLeaveDialogFragment.OnButtonClickListener
}
