/*
 * Shows a full-screen confirmation dialog for moving the user from one course level to another.
 * onCreate reads the current level, the target level and a list of levels from the arguments.
 * initView turns the two level numbers into display names and builds a styled confirmation
 * sentence from them. Pressing OK asks HomeCourseViewModel to switch to the target level for the
 * logged-in uid, and the callback fires only if that request succeeds. Any dismissal, from either
 * button, makes the host activity show its guide focus view again.
 */
package com.baijiahulian.maodou.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.TypefaceSpan
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.ixtavan.ei.common.animation.ioToMain
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.base.BaseActivity
import com.ixtavan.ei.common.logging.FileLogger
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.common.ReportConstants
import com.baijiahulian.maodou.data.vo.ChangeCourseLevelResponse
import com.baijiahulian.maodou.data.vo.HomeCourseLevel
import com.baijiahulian.maodou.home.RefreshHomeEvent
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import com.baijiahulian.maodou.utils.dp2px
import com.baijiahulian.maodou.utils.getZHUNYUAN
import com.baijiahulian.maodou.viewmodel.HomeCourseViewModel
import com.baijiahulian.tvmaodou.R
import com.ixtavan.ei.common.animation.addTo
import kotlinx.android.synthetic.main.fragment_level_change.*
import org.greenrobot.eventbus.EventBus
import java.util.ArrayList

class LevelChangeDialogFragment : BaseDialogFragment<HomeCourseViewModel>() {
    /**
     * Runs only after a successful switch, and only after dismiss() has already been called.
     */
    interface SwitchCourseLevelCallBack {
        fun onSuccess()
    }

    /**
     * 当前 等级
     */
    private var currentCourseLevel: Int = 1

    /**
     * 选择后 目标 等级
     */
    private var selectCourseLevel: Int = 1

    /**
     * Stays null unless setSwitchCourseLevelCallBack is called, and a successful switch then just
     * dismisses the dialog.
     */
    private var callBack: SwitchCourseLevelCallBack? = null

    /**
     * 等级列表
     */
    private var levelList: ArrayList<HomeCourseLevel> = ArrayList<HomeCourseLevel>()

    /**
     * These keys are the Bundle keys a caller must fill; onCreate reads them back under the same
     * names.
     */
    companion object {
        const val ARG_PARAM_SELECT_LEVEL = "arg_param_select_level"
        const val ARG_PARAM_CURRENT_LEVEL = "arg_param_current_level"
        const val ARG_PARAM_LEVEL_LIST = "arg_param_level_list"
        private const val TAG = "LevelChangeDialogFragment"
    }

    override fun getViewModelFactory(): ViewModelProvider.Factory {
        return ViewModelFactoryHolder.getFactory()
    }

    override fun needFullScreen(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, both levels keep their default of 1 and the list stays empty. A
        // Bundle that lacks an int key makes getInt return 0.
        arguments?.let {
            selectCourseLevel = it.getInt(ARG_PARAM_SELECT_LEVEL)
            currentCourseLevel = it.getInt(ARG_PARAM_CURRENT_LEVEL)
            levelList =
                it.getSerializable(ARG_PARAM_LEVEL_LIST) as ArrayList<HomeCourseLevel>
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(
            R.layout.fragment_level_change,
            container,
            false
        )

    }

    /**
     * The transparent window background leaves only the inflated layout visible. initListener runs
     * last, so the buttons get listeners only after the text and focus are set up.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.let {
            it.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        initData()
        initView()
        initListener()
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * This runs on every dismissal, whether from cancel or after success. It assumes the host
     * activity is a BaseActivity.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        (requireActivity() as BaseActivity).showGudieFocusView()
    }


    private fun initData() {

    }

    private fun initView() {
        val paint: TextPaint = levelChangeTitle.paint
        paint.isFakeBoldText = true

        // These are the fallback names. For example, with level 3 and no list entry for level 3,
        // the level_tips pattern is formatted with 3.
        var currentLevelName = String.format(resources.getString(R.string.level_tips), currentCourseLevel)
        var targetLevelName = String.format(resources.getString(R.string.level_tips), selectCourseLevel)
        // Each match overwrites the name, so if several entries share a level, the last one wins.
        levelList.forEach {
            if (it.level == currentCourseLevel) {
                currentLevelName = it.name
            }
            if (it.level == selectCourseLevel) {
                targetLevelName = it.name
            }
        }

        val courseChangeTips = String.format(
            resources.getString(R.string.course_change_comfirm_tips), currentLevelName, targetLevelName
        )

        // The span ranges are fixed character offsets: 0–11 at 16dp, 11–14 at 18dp in green, 14–23
        // at 16dp, and 24–27 at 18dp in red. They do not follow the actual lengths of the
        // substituted names. If an end offset passes the string length, setSpan throws. The
        // exception is printed, and any spans set before it stay in place.
        val spannableString = SpannableString(courseChangeTips)
        try {
            spannableString.setSpan(
                AbsoluteSizeSpan(dp2px(16f)), 0, 11,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            spannableString.setSpan(
                AbsoluteSizeSpan(dp2px(18f)), 11, 14,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            spannableString.setSpan(
                ForegroundColorSpan(resources.getColor(R.color.color_32B957)),
                11,
                14,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // The TypefaceSpan constructor that takes a Typeface exists only from API 28, so older
            // devices keep the default font for the highlighted range.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                spannableString.setSpan(TypefaceSpan(getZHUNYUAN()), 11, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

            spannableString.setSpan(
                AbsoluteSizeSpan(dp2px(16f)), 14, 23,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            spannableString.setSpan(
                AbsoluteSizeSpan(dp2px(18f)), 24, 27,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            spannableString.setSpan(
                ForegroundColorSpan(resources.getColor(R.color.color_F4573A)),
                24,
                27,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                spannableString.setSpan(TypefaceSpan(getZHUNYUAN()), 24, 27, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }


        levelChangeTips.text = spannableString

        // Posting the request defers focus until the button has been laid out. This makes OK the
        // default choice for key navigation.
        levelChangeOk.post(Runnable {
            levelChangeOk?.requestFocus()
        })

    }

    private fun initListener() {
        // Cancel closes the dialog without sending any request. onDismiss still restores the guide
        // focus view.
        levelChangeCancel.setOnClickListenerWithEffect {
            dismiss()
        }
        levelChangeOk.setOnClickListenerWithEffect {
            switchCourseLevel()
        }
    }


    private fun switchCourseLevel() {
        FileLogger.d(TAG, "switchCourseLevel selectCourseLevel: $selectCourseLevel")
        // A failed request is only logged. The refresh event is posted before dismissing, and
        // the callback runs after dismiss().
        mViewModel.switchCourseLevel(AuthManager.getInstance().getUid(), selectCourseLevel).ioToMain().subscribe({ it: ChangeCourseLevelResponse ->
            EventBus.getDefault().post(RefreshHomeEvent())
            // The browse_level2 event is reported only when the target is level 2, regardless of
            // the current level.
            if (2 == selectCourseLevel) {
                ReportConstants.report("browse_level2")
            }
            dismiss()
            callBack?.onSuccess()
        }, { e: Throwable ->
            FileLogger.d(TAG, "switchCourseLevel error: ${e.message}")
        }).addTo(mDisposable)
    }

    /**
     * This must be called before OK is pressed, because the success handler reads the field at
     * that moment.
     */
    fun setSwitchCourseLevelCallBack(callBack: SwitchCourseLevelCallBack) {
        this.callBack = callBack
    }

}
