package com.baijiahulian.maodou.dialog

import com.baijiahulian.tvmaodou.R

/**
 * Asked when a payment has failed: pay again, or leave.
 */
class PayCancelDialogFragment : PayLeaveDialogFragment(R.string.pay_cancel_text) {
    interface OnButtonClickListener : PayLeaveDialogFragment.OnButtonClickListener
}
