/*
 * Shows a bottom payment sheet with an order's price breakdown taken from its arguments, and lets
 * the user choose one of two payment ways. onCreateView sizes and places the dialog window, and
 * onViewCreated then fills the price rows through initData and wires the clicks through
 * initListener. Clicks on a row, on a radio button or on the group all end in payType, which is 1
 * for the wx choice and 2 for the zfb choice. Pressing pay-now posts a TypeEvent carrying payType
 * on the default EventBus, sets isGoToPayInitiative and dismisses. onDismiss then tells the
 * listener whether the sheet closed through paying or any other way.
 */
package com.baijiahulian.maodou.dialog

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import com.ixtavan.ei.common.logging.FileLogger
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.baijiahulian.maodou.R as MaodouR
import com.baijiahulian.maodou.common_log.ReportUtils
import com.baijiahulian.maodou.data.vo.PayOrderInfo
import com.baijiahulian.maodou.ui.TypeEvent
import com.baijiahulian.maodou.widget.FontTextView
import com.baijiahulian.tvmaodou.R
import org.greenrobot.eventbus.EventBus

class PayDialogFragment : BaseDialogFragment<BaseViewModel>(),View.OnClickListener {

    private var price: Float = 0f
    private var onDismissListener: OnDismissListener? = null
    /**
     * Stays false unless pay-now is clicked, so closing by touching outside or pressing back
     * reports false to the listener.
     */
    private var isGoToPayInitiative = false
    private var payOrderInfo = PayOrderInfo()
    private var orderNumber = ""
    /**
     * Starts at 1, which agrees with the wx button that initData checks by default.
     */
    private var payType = 1

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Must run before any content is added, which is why it comes before the inflate. The `!!`
        // throws if the fragment is shown without a dialog.
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = dialog?.window
        window?.decorView?.setPadding(0, 0, 0, 0)
        // Gives the window full width, content height and bottom gravity with the slide animation
        // style. The attributes are assigned back so the window applies them.
        val params = window?.attributes
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        params?.gravity = Gravity.BOTTOM
        params?.windowAnimations = R.style.BottomDialogAnimation
        window?.attributes = params
        window?.setBackgroundDrawable(ColorDrawable())
       return inflater.inflate(R.layout.fragment_pay_dialog, container, false)

    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.setCanceledOnTouchOutside(true)
        initData()
        initListener()
    }

    fun initData() {
        // All three keys must be present with exactly these types, or the casts throw.
        orderNumber = arguments?.get("order_number") as String
        price = arguments?.get("price") as Float
        payOrderInfo=arguments?.get("order_info") as PayOrderInfo
        requireView().findViewById<FontTextView>(MaodouR.id.productName).text = payOrderInfo.productName
        // Chooses one of three breakdowns. With a discount, price 99 and discount 20 show 99 as
        // the original, 20 off and a total of 79. Without a discount but with originalPrice,
        // originalPrice 129 and price 99 show 129, 30 off and a total of 99. Otherwise the sheet
        // shows the price, 0.0 off and the price as the total.
        if (payOrderInfo.discount != null) {
            requireView().findViewById<FontTextView>(MaodouR.id.productOriginalPrice).text = payOrderInfo.price.toString()
            //折扣金额
            val discountPriceF = payOrderInfo.discount!!.toFloat()
            FileLogger.debug("PayDialogFragment", "折扣:$discountPriceF")
            requireView().findViewById<FontTextView>(MaodouR.id.couponAccount).text = String.format(getString(R.string.coupon_discount_money), discountPriceF.toString())
            requireView().findViewById<FontTextView>(MaodouR.id.productTotalPrice).text = String.format(getString(R.string.price), (payOrderInfo.price - discountPriceF).toString())
        } else {
            if (payOrderInfo.originalPrice!=null){
                requireView().findViewById<FontTextView>(MaodouR.id.productOriginalPrice).text = payOrderInfo.originalPrice.toString()
                //折扣金额
                val discountPriceF = (payOrderInfo.originalPrice!! - payOrderInfo.price)
                FileLogger.debug("PayDialogFragment", "折扣:${0f}")
                requireView().findViewById<FontTextView>(MaodouR.id.couponAccount).text = String.format(getString(R.string.coupon_discount_money), discountPriceF.toString())
                requireView().findViewById<FontTextView>(MaodouR.id.productTotalPrice).text = String.format(getString(R.string.price), payOrderInfo.price.toString())
            } else{
                requireView().findViewById<FontTextView>(MaodouR.id.productOriginalPrice).text = payOrderInfo.price.toString()
                requireView().findViewById<FontTextView>(MaodouR.id.couponAccount).text = String.format(getString(R.string.coupon_discount_money), 0.0.toString())
                requireView().findViewById<FontTextView>(MaodouR.id.productTotalPrice).text = String.format(getString(R.string.price), payOrderInfo.price.toString())
            }
        }
        // The group listener is only set later in initListener, so this default check does not
        // fire it. payType stays at its initial 1.
        requireView().findViewById<RadioGroup>(MaodouR.id.selectPayWayRg).check(requireView().findViewById<RadioButton>(MaodouR.id.wxPayWayRb).id)
    }
    fun initListener() {
        requireView().findViewById<RelativeLayout>(MaodouR.id.wxPayWayRl).setOnClickListener(this)
        // A button that becomes checked asks the group to check it, so the group's checked id and
        // its listener follow the button.
        requireView().findViewById<RadioButton>(MaodouR.id.wxPayWayRb).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked)
                requireView().findViewById<RadioGroup>(MaodouR.id.selectPayWayRg).check(
                    buttonView.id )
        }
        requireView().findViewById<RelativeLayout>(MaodouR.id.zfbPayWayRl).setOnClickListener(this)
        requireView().findViewById<RadioButton>(MaodouR.id.zfbPayWayRb).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked)
                requireView().findViewById<RadioGroup>(MaodouR.id.selectPayWayRg).check(buttonView.id )
        }
        requireView().findViewById<FontTextView>(MaodouR.id.payAtNow).setOnClickListener(this)

        // Turns the checked id into payType. Any other id leaves payType unchanged.
        requireView().findViewById<RadioGroup>(MaodouR.id.selectPayWayRg).setOnCheckedChangeListener { _, checkedId ->
            FileLogger.debug("PayDialogFragment", "checkedId: $checkedId")
            if (checkedId == requireView().findViewById<RadioButton>(MaodouR.id.wxPayWayRb).id) {
                payType = 1
            } else if (checkedId == requireView().findViewById<RadioButton>(MaodouR.id.zfbPayWayRb).id) {
                payType = 2
            }
        }
    }
    override fun onClick(view: View?) {
        // Matches the clicked view against views looked up by id. A click on a row checks that
        // row's radio button through the group.
        when (view) {
            requireView().findViewById<RelativeLayout>(MaodouR.id.wxPayWayRl) -> requireView().findViewById<RadioGroup>(MaodouR.id.selectPayWayRg).check(
                requireView().findViewById<RadioButton>(MaodouR.id.wxPayWayRb).id)
            requireView().findViewById<RelativeLayout>(MaodouR.id.zfbPayWayRl) -> requireView().findViewById<RadioGroup>(MaodouR.id.selectPayWayRg).check(
                requireView().findViewById<RadioButton>(MaodouR.id.zfbPayWayRb).id)
            requireView().findViewById<FontTextView>(MaodouR.id.payAtNow) -> {
                ReportUtils.reportWithSelfServer("route_product_detail", "click_the_pay_now_button")
                // The flag is set before dismiss() so that onDismiss reports true.
                isGoToPayInitiative = true
                EventBus.getDefault().post(TypeEvent(payType))
                dismiss()
            }
        }
    }

    /**
     * Receives whether the sheet closed through the pay-now button.
     */
    interface OnDismissListener {
        fun onDismiss(isGoToPayInitiative:Boolean)
    }
    fun setOnDismissListener(onDismissListener: OnDismissListener){
            this.onDismissListener = onDismissListener
    }
    /**
     * Runs on every way the dialog closes. The listener is optional and is skipped if it was never
     * set.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissListener?.onDismiss(isGoToPayInitiative)
    }
}
