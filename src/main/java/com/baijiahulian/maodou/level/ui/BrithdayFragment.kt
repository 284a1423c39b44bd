/*
 * Collects a child's nickname and birth year and month, then hands both on over EventBus. Fragment
 * arguments seed the starting values. An embedded wheel picker is built inside wheelView with its
 * own title bar hidden. Tapping the next button checks the nickname and asks the picker to return
 * its data. The picker's select callback then posts ChangeLevelFragmentEvent. parseIntent must run
 * before initView, because initView reads the fields that parseIntent fills.
 */
package com.baijiahulian.maodou.level.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.logging.DisplayUtil
import com.ixtavan.ei.common.logging.FileLogger
import com.ixtavan.ei.common.logging.KeyboardUtil
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.common.ReportConstants
import com.baijiahulian.tvmaodou.R
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.contrarywind.view.WheelView
import kotlinx.android.synthetic.main.fragment_brithday.*
import org.greenrobot.eventbus.EventBus
import java.util.Calendar
import java.util.Date

/**
 *
 * description : 出生月份填写
 */
class BrithdayFragment : Fragment() {

    //时间选择控件
    private var brithdaySelectView: TimePickerView? = null

    /**
     * Optional initial birth date from the arguments; when it is null the picker opens on today.
     */
    private var brithday:Date? = null;

    /**
     * Nickname from the arguments; initView replaces an empty value with a default before showing
     * it.
     */
    private var nikeName = "";

    companion object {
        const val TAG = "BrithdayFragment"
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        // The view is inflated with a null parent, so the layout's root layout params are not
        // applied.
        return inflater.inflate(R.layout.fragment_brithday, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The arguments have to be read first, because initView uses brithday and nikeName to
        // preset the picker and the edit text.
        parseIntent();
        initView(view);
        initListener();
        setSystemKeyBoard();

        ReportConstants.trackPage("browse_fill_information_page")
    }

    private fun parseIntent() {
        // Both keys are optional; a missing "brithday" leaves the field null and a missing
        // "nikename" becomes an empty string.
        arguments?.getSerializable("brithday")?.let { brithday = it as Date }
        nikeName = arguments?.getString("nikename") ?: "";
    }

    override fun onDestroyView() {
        super.onDestroyView();
        // The picker is attached to this fragment's view hierarchy, so it is dismissed together
        // with the view.
        brithdaySelectView?.dismiss();
        FileLogger.debug("BrithdayFragment", "brithdayfragment onDestroyView");
    }

    override fun onDestroy() {
        super.onDestroy()
        FileLogger.debug("BrithdayFragment", "brithdayfragment onDestroy")
    }

    private fun initView(view: View) {
        // 设置日期范围
        //因为系统Calendar的月份是从0-11的,所以如果是调用Calendar的set方法来设置时间,月份的范围也要是从0-11
        val startDate = Calendar.getInstance()
        // The Kotlin indexed set maps to Calendar.set(year, month, day), giving 1 January 2000
        // with the current time of day, which is the earliest selectable date.
        startDate[2000, 0] = 1
        val endDate = Calendar.getInstance()
        val selectedDate = Calendar.getInstance() as Calendar
        // Without a passed birthday, the selection stays at now, which is also the end of the
        // range.
        if (brithday != null) {
            selectedDate.time = brithday;
        }
        //时间选择器
        brithdaySelectView = TimePickerBuilder(requireContext(), object : OnTimeSelectListener {
            // Runs when returnData is called from the next button, with the date currently on the
            // wheels.
            override fun onTimeSelect(date: Date, v: View?) { //选中事件回调
                FileLogger.debug("BrithdayFragment", "DATE : -> $date")
                var nickname =
                    nikeNameEditView.text.toString();

                // When the nickname is empty, the hint string is sent instead.
                if (TextUtils.isEmpty(nickname)) {
                    nickname = resources.getString(R.string.nikenamehint)
                }
                // The nickname and the chosen date go to whichever EventBus subscriber handles
                // ChangeLevelFragmentEvent.
                EventBus.getDefault().post(ChangeLevelFragmentEvent(1,nickname,date))
            }
        }) //年月日时分秒 的显示与否，不设置则默认全部显示
            .setType(booleanArrayOf(true, true, false, false, false, false))
            .setCancelText("Cancel") //取消按钮文字
            .setSubmitText("Sure") //确认按钮文字
            .setLineSpacingMultiplier(2f)
            .setItemVisibleCount(5) //显示个数
            .setPaddingTop(20)
            .setPaddingBottom(20)
            .setTitleText("Title") //标题文字
            .setCyclic(false)
            .setTextCenter(true)
            .setTitleColor(android.graphics.Color.BLACK) //标题文字颜色
            .setSubmitColor(android.graphics.Color.BLUE) //确定按钮文字颜色
            .setCancelColor(android.graphics.Color.BLUE) //取消按钮文字颜色
            .setBackgroundId(0) //设置外部遮罩颜色
            .setDividerColor(0) //设置分割线的颜色
            .setRangeDate(startDate, endDate)
            .setDate(selectedDate)
            .setLabel("年", "月", "日", "时", "分", "秒")
            .setOutSideCancelable(false)
            .setDividerWithoutAlpha(false)
            .setDividerType(WheelView.DividerType.WRAP).
            setBgColor(requireContext().resources.getColor(R.color.transparent))
            .setDecorView(wheelView)
            .build()


        // The picker's own top bar with the Cancel and Sure buttons is hidden, so confirmation
        // only happens through nextBtnLayout.
        val topbar = brithdaySelectView?.dialogContainerLayout?.findViewById<View>(R.id.rv_topbar)

        topbar?.visibility = View.GONE;
        // The picker is rendered into wheelView through setDecorView and shown at once, not as a
        // popup.
        brithdaySelectView?.show()
        FileLogger.debug("BrithdayFragment", "nikeName:$nikeName")

        // For example, when no nickname argument is passed, the field starts as "宝宝".
        if (nikeName.isEmpty()) {//初始化时显示默认昵称
            nikeName = "宝宝";
        }
        nikeNameEditView.setText(nikeName)
        // Moves the cursor to the end of the preset text.
        nikeNameEditView.setSelection(nikeName.length)

        // The button label depends on AuthManager's isShowLevel value: exactly 1 shows the
        // next-step text, and any other value shows the start text.
        if(AuthManager.getInstance().isShowLevel()==1){
            brithNextBtn.text= resources.getString(R.string.next_step)
        }else{
            brithNextBtn.text= resources.getString(R.string.start_poem)
        }
    }

    /**
     * ORs extra flags into the current inputType, so the existing bits are kept, and logs the
     * value before and after the change.
     */
    private fun setSystemKeyBoard() {
        val type = nikeNameEditView.inputType
        FileLogger.debug("BrithdayFragment", "type:$type")
        nikeNameEditView.inputType =
            type or 0xf000000

        FileLogger.debug(
            "BrithdayFragment",
            "type:${nikeNameEditView.inputType}"
        )


    }

    /**
     * The next button refuses an empty nickname with a toast; otherwise it triggers the picker
     * callback that posts the event.
     */
    private fun initListener() {
        nextBtnLayout
            .setOnClickListenerWithEffect {
                //先判断edittext内容是否能提交


                var nickname =
                    nikeNameEditView.text.toString();
                if (TextUtils.isEmpty(nickname)) {
                    DisplayUtil.showToastById(R.string.nickname_empty_tip)
                    return@setOnClickListenerWithEffect;
                }
                // Reads the current wheel positions and calls onTimeSelect.
                brithdaySelectView?.returnData()
            }
        nikeNameEditView
            .setOnKeyListener { v, keyCode, event ->
                FileLogger.debug("BrithdayFragment", "keyCode:" + keyCode);

                // The event action is not checked, so both the down and the up event for key code
                // 66 hide the keyboard; returning true consumes the event, and other keys pass
                // through.
                if (keyCode == 66) {
                    KeyboardUtil.hideSoftKeyboard(
                        nikeNameEditView,
                        requireContext()
                    )
                    return@setOnKeyListener true
                }
                return@setOnKeyListener false
            }
    }

}
