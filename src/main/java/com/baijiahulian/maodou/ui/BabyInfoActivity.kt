/*
 * Collects a child's nickname, gender, birth year and birth month on a form, saves them through
 * the profile view model, then routes onward. On create, initViews builds two vertical snapping
 * picker lists padded with -1 rows and filters the nickname field. loadUserInfo then stores the
 * uid, checks the saved gender and scrolls the pickers. On save, the centred picker rows and the
 * checked radio button are read, which needs that uid to be set; success reports events, navigates
 * and finishes. Back press asks for confirmation and then finishes every task of the app.
 */
package com.baijiahulian.maodou.ui

import android.app.ActivityManager
import android.app.Dialog
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextWatcher
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.animation.addTo
import com.ixtavan.ei.common.animation.ioToMain
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.animation.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.logging.CenterViewFinder
import com.ixtavan.ei.common.logging.DisplayUtil
import com.ixtavan.ei.common.logging.FileLogger
import com.ixtavan.ei.common.mvvm.BaseMvvmActivity
import com.ixtavan.ei.config.ConfigManager
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.common.ReportConstants
import com.baijiahulian.maodou.ui.adapter.NumberAdapter
import com.baijiahulian.maodou.ui.widgets.CommonDialog
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import com.baijiahulian.maodou.viewmodel.ProfileViewModel
import com.baijiahulian.tvmaodou.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.growingio.android.sdk.autoburry.VdsAgent
import kotlinx.android.synthetic.main.activity_baby_info.*
import java.io.File
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap

class BabyInfoActivity : BaseMvvmActivity<ProfileViewModel>() {

    /**
     * The name comes from the clock at first access, so the path stays the same for the activity's
     * lifetime; every save passes this same file.
     */
    private val photoFile by lazy { File(externalCacheDir, "${System.currentTimeMillis()}.jpg") }
    /**
     * Set only by loadUserInfo when user info exists; the save click checks isInitialized before
     * reading it.
     */
    private lateinit var uid: String

    override fun getViewModelFactory(): ViewModelProvider.Factory {
        return ViewModelFactoryHolder.getFactory()
    }

    override fun getLayout(): Int = R.layout.activity_baby_info


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initViews must run before initData because loadUserInfo scrolls pickers that need their
        // adapters and layout managers already set.
        initViews()
        initListeners()
        initData()
        ReportConstants.report("browse_fill_information_page")
    }



    private fun initViews() {
        nickNameEditText.setTypeface(Typeface.DEFAULT)
        boyRadioButton.setTypeface(Typeface.DEFAULT)
        girlRadioButton.setTypeface(Typeface.DEFAULT)
        noSettingRadioButton.setTypeface(Typeface.DEFAULT)
        // 初始化年份选择器
        val currentYear = Calendar.getInstance().get(Calendar.YEAR)

        val startYear = 2000
        // If the clock reads 2000 or earlier, the list falls back to ending at 2020; for 2024 it
        // holds 2000..2024, which is 25 values plus two placeholders.
        val endYear = if (currentYear > 2000) currentYear else 2020

        val yearList = generateNumberList(startYear, endYear)
        val yearAdapter = NumberAdapter(yearList, "年",1)
        setupRecyclerView(yearRecyclerView, yearAdapter)

        // 初始化月份选择器
        val monthList = generateNumberList(1, 12)
        val monthAdapter = NumberAdapter(monthList, "月",1)
        setupRecyclerView(monthRecyclerView, monthAdapter)
        // SpaceFilter drops a typed single space and LengthFilter caps the nickname at 5
        // characters.
        nickNameEditText.filters =
                arrayOf<InputFilter>(SpaceFilter(), InputFilter.LengthFilter(5))
    }

    /** 设置有不有效值年龄上报 */
    private fun reportValidAge(month: Int, year: Int) {
        val calendar = Calendar.getInstance()
        val currentYear = calendar[Calendar.YEAR]
        val currentMonth = calendar[Calendar.MONTH]
        // Calendar.MONTH is zero-based, hence the +1. In March (MONTH = 2), the current year with
        // month 3 or later reports nothing, while month 2 or any earlier year sends valid_age.
        if (year == currentYear && month >= currentMonth + 1) {
        } else {
            val map: MutableMap<String, String> = HashMap()
            map["improve_information_method"] = "登录页"
            ReportConstants.report(
                    "valid_age",
                    ReportConstants.buildParams(map)
            )
        }
    }

    private fun initData() {
        loadUserInfo()
    }

    private fun initListeners() {
        saveButton.setOnClickListenerWithEffect {
            val nickName = nickNameEditText.text?.toString()
            // Only emptiness is checked, so a nickname made only of pasted spaces passes.
            if (nickName == null || nickName.isEmpty()) {
                DisplayUtil.showToastById(R.string.nickname_empty_tip)
                return@setOnClickListenerWithEffect
            }
            if (!::uid.isInitialized) {
                DisplayUtil.showToast("数据异常")
                return@setOnClickListenerWithEffect
            }
            val gender = gender
            // Either picker yields 0 when no centred row is found, and that 0 is saved as-is.
            val year = getSelectedValue(yearRecyclerView)
            val month = getSelectedValue(monthRecyclerView)
            mViewModel.saveUserInfo(uid,nickName, 1, gender, year, month, photoFile)
                    .ioToMain()
                    .subscribe({
                        reportValidAge(month, year)  // 有效年龄上报
                        // First-time logins go to the training camp screen; everyone else goes
                        // through goToHome.
                        if(AuthManager.getInstance().getFirstLogin()){
                            ARouter.getInstance().build("/ui/TrainingCampActivity").navigation(this@BabyInfoActivity)
                        }else{
                            goToHome()
                        }
                        val map: MutableMap<String, String> = java.util.HashMap()
                        map["improve_information_method"] = "登录页"
                        ReportConstants.report(
                                "information_filled",
                                ReportConstants.buildParams(map)
                        )
                        finish()
                    }, {
                        it.printStackTrace()
                    })
                    .addTo(mDisposable)
            // Logged right after subscribing, before the save result arrives.
            FileLogger.debug(TAG, "initView:" + nickName + " " + gender + " " + year + " " + month)
        }
        babyInfoAvatar.setOnClickListenerWithoutEffect { }
        // 添加 TextWatcher 监听输入框内容
        nickNameEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // 根据输入内容是否为空来更新 saveButton 的选中状态
                saveButton.setSelected(s.length > 0)
            }

            override fun afterTextChanged(s: Editable) {}
        })
    }

    private fun goToHome() {
        // Navigation happens only for app type 2, but the save callback finishes the activity
        // whichever branch runs.
        if (AuthManager.getInstance().getAppType() == 2) {
            ARouter.getInstance().build("/home/HomePoemActivity").navigation(this)
        } else if (ConfigManager.getInstance().userId != 0) {
            ConfigManager.getInstance().userId
        }
    }

    private fun loadUserInfo() {
        val userInfo = mViewModel.getUserInfo()
        // Returning here leaves uid unset, gender unchecked and pickers unscrolled, so a later
        // save stops at the same toast.
        if (userInfo == null) {
            DisplayUtil.showToast("数据异常")
            return
        }
        uid = userInfo.getUid()
        setGender(userInfo.getGender())


        val calendar = Calendar.getInstance()
        val currentYear = calendar.get(Calendar.YEAR)
        FileLogger.debug(TAG, "loadUserInfo year: $currentYear")
        // With any clock at or after 2000, the stored birth year is ignored and the picker shows
        // the current year.
        if (currentYear >= 2000) {
            scrollToValue(currentYear, yearRecyclerView)
        } else {
            scrollToValue(userInfo.getYear(), yearRecyclerView)
        }
        // Converts to 1-based so it matches the month picker's values; January becomes 1.
        val currentMonth = calendar.get(Calendar.MONTH) + 1
        FileLogger.debug(TAG, "loadUserInfo month: $currentMonth")
        scrollToValue(currentMonth, monthRecyclerView)

        Glide.with(this)
                .load(userInfo.getAvatar())
                .apply(RequestOptions.bitmapTransform(com.bumptech.glide.load.resource.bitmap.CircleCrop()))
                .into(babyInfoAvatar)

    }

    private fun scrollToValue(mActualYear: Int, pickerView: RecyclerView) {
        val adapter = pickerView.adapter as NumberAdapter
        // Scrolling brings the row after the value into view at the bottom edge, which leaves the
        // value in the middle of the three rows shown, e.g. 2000 (row 1) with row 2 as target.
        val snapPosition = adapter.getPositionOfValue(mActualYear) + 1
// 滚动到指定的位置
        class ScrollToValueRunnable(private val pickerView: RecyclerView, private val snapPosition: Int) :
            Runnable {
            override fun run() {
                pickerView.smoothScrollToPosition(snapPosition)
            }
        }
        // Posting queues the scroll on the view's message queue, so it runs after the freshly set
        // adapter has been laid out.
        pickerView.post(
                ScrollToValueRunnable(pickerView, snapPosition)
        )
    }

    /**
     * Codes are 1 for boy and 2 for girl, and anything else checks no-setting. The gender getter
     * maps that back to -1, so a stored 0 is saved as -1.
     */
    private fun setGender(gender: Int) {
        FileLogger.debug(TAG, "setGender: ")
        when (gender) {
            1 -> boyRadioButton.setChecked(true)
            2 -> girlRadioButton.setChecked(true)
            else -> noSettingRadioButton.setChecked(true)
        }
    }

    /**
     * Placeholders let the first and last real values reach the centre row. For example, (1, 12)
     * gives [-1, 1..12, -1], which is 14 items, and start > end gives only the two placeholders.
     */
    private fun generateNumberList(start: Int, end: Int): List<Int> {
        val numbers: MutableList<Int> = ArrayList<Int>()
        numbers.add(-1) // 首部占位空项
        if (start <= end) {
            for (i in start..end) {
                numbers.add(i)
            }
        }
        numbers.add(-1) // 尾部占位空项
        return numbers
    }

    /**
     * Read at save time from the radio group. An unchecked group also yields -1.
     */
    private val gender: Int
        get() {
            val checkedGenderRadioButtonId: Int =
                genderRadioGroup.getCheckedRadioButtonId()
            when (checkedGenderRadioButtonId) {
                R.id.boyRadioButton -> return 1
                R.id.girlRadioButton -> return 2
                R.id.noSettingRadioButton -> return -1
                else -> return -1
            }
        }

    /**
     * Finds the child nearest the list centre, which the snap helper settles on, and maps its
     * adapter position to a value.
     */
    private fun getSelectedValue(recyclerView: RecyclerView): Int {
        val layoutManager = recyclerView.getLayoutManager()
        val adapter: NumberAdapter = recyclerView.getAdapter() as NumberAdapter
        val centerView =
            CenterViewFinder.findCenterView(layoutManager)
        return if (centerView != null) {
            // The layout manager is non-null here because setupRecyclerView always sets one before
            // this can be called.
            var centerPosition: Int = layoutManager!!.getPosition(centerView)
            adapter.getValueAt(centerPosition)
        } else {
            0
        }
    }

    private fun setupRecyclerView(recyclerView: RecyclerView, adapter: NumberAdapter) {
        val layoutManager: RecyclerView.LayoutManager = LinearLayoutManager(this)
        (layoutManager as LinearLayoutManager).setOrientation(LinearLayoutManager.VERTICAL)
        recyclerView.setLayoutManager(layoutManager)
        // Snapping makes each fling stop with one row centred, which is what getSelectedValue
        // reads.
        val snapHelper = androidx.recyclerview.widget.LinearSnapHelper()
        snapHelper.attachToRecyclerView(recyclerView)
        recyclerView.setAdapter(adapter)
    }

    /**
     * The default back handling is never called, so the screen closes only through the dialog's
     * positive button or a successful save.
     */
    override fun onBackPressed() {
            showExitDialog()
    }

    private fun showExitDialog() {
        val dialog = CommonDialog.Builder(this)
                .setTitle(getString(R.string.common_tip))
                .setMessage(getString(R.string.exit_app))
                .setNegativeText(getString(R.string.common_think_again))
                .setPositiveText(getString(R.string.exit))
                .setOnNegativeClickListener(object : CommonDialog.OnNegativeClickListener {
                    override fun onClick(dialog: Dialog) {
                        dialog.dismiss()
                    }
                })
                .setOnPositiveClickListener(object : CommonDialog.OnPositiveClickListener{
                    override fun onClick(dialog: Dialog) {
                        dialog.dismiss()
                        // Removes every task of this app, including from recents, rather than just
                        // this activity.
                        finishAllTask()
                    }
                }).create()
        dialog.show()
        VdsAgent.showDialog(dialog)
    }

    private fun finishAllTask() {
        try {
            val activityManager =
                    applicationContext.getSystemService(ACTIVITY_SERVICE) as ActivityManager
            val appTaskList = activityManager.appTasks
            for (appTask in appTaskList) {
                appTask.finishAndRemoveTask()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    class SpaceFilter : InputFilter {
        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            // Only a source that is exactly one space is replaced with an empty string. Returning
            // null keeps the input as typed, so pasted text such as "a b" passes unchanged.
            return if (source.toString() == " ") "" else null
        }
    }

    companion object {
        private const val TAG = "BabyInfoActivity"
    }
}
