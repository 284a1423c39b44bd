/*
 * Hosts a sign-up flow that collects a nickname, a birthday and, when the account's isShowLevel()
 * flag equals 1, a level choice, by swapping fragments in one container. Fragments drive the flow
 * by posting EventBus events: ChangeLevelFragmentEvent picks the page by its type,
 * ChangeLevelEvent records a level pick, and FinishChangeLevelEvent closes the flow. The chosen
 * values are kept in activity fields and saved through the view model's editUserInfo call. After
 * that save, the finish event reports analytics, routes onward and closes the activity.
 */
package com.baijiahulian.maodou.level.ui

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.animation.addTo
import com.ixtavan.ei.common.animation.ioToMain
import com.ixtavan.ei.common.logging.FileLogger
import com.ixtavan.ei.common.logging.LeakUtil
import com.ixtavan.ei.common.mvvm.BaseMvvmActivity
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.config.ConfigManager
import com.baijiahulian.maodou.common.ReportConstants
import com.baijiahulian.maodou.level.model.SelectLevelViewModel
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import com.baijiahulian.maodou.widget.FontTextView
import com.baijiahulian.tvmaodou.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.util.Calendar
import java.util.Date

/**
 * 选择级别和生日页面
 * */

class SelectLevelActivity : BaseMvvmActivity<SelectLevelViewModel>() {

    /**
     * Only the birthday fragment is created unconditionally; the level and exclusive fragments
     * exist only when levels are shown.
     */
    private var brithdayFragment: BrithdayFragment? = null
    private var selectLevelFragment: SelectLevelFragment? = null
    private var exclusiveFragment: ExclusiveFragment? = null
    /**
     * Nickname, birthday and level id are overwritten from every incoming event, so they always
     * hold the most recent values a fragment sent.
     */
    private var currentLevelId = 0
    private var levelItems = ArrayList<LevelItem>()
    private var currentNikeName: String = ""
    private var brithday: Date = Date()
    /**
     * Stays 60 until the level-list fetch succeeds; it is handed to the level fragment under
     * level_diff_month.
     */
    private var diffMonth = 60


    override fun getViewModelFactory(): ViewModelProvider.Factory? = ViewModelFactoryHolder.getFactory()

    override fun getLayout(): Int = R.layout.activity_select_level

    /**
     * Registration follows initFragment, so events are received only once the first fragment has
     * been added.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        updateTitleVisibility()
        initFragment()
        loadLevelList()
        EventBus.getDefault().register(this)


    }

    /**
     * Unregistering here pairs with the registration in onCreate, so a destroyed activity no
     * longer receives posted events.
     */
    override fun onDestroy() {
        super.onDestroy()
        LeakUtil.fixSoftInputLeaks(this)
        EventBus.getDefault().unregister(this)
    }


    /**
     * Shows either the level title group or a birthday-only heading, so exactly one of the two is
     * visible.
     */
    private fun updateTitleVisibility() {
        if (needShowLevel()) {
            findViewById<Group>(R.id.levelTitleGroup).visibility = View.VISIBLE
            findViewById<FontTextView>(R.id.onlyBrithdayTv).visibility = View.GONE
        } else {
            findViewById<FontTextView>(R.id.onlyBrithdayTv).visibility = View.VISIBLE
            findViewById<Group>(R.id.levelTitleGroup).visibility = View.GONE
        }
    }

    /**
     * Skipped entirely when levels are hidden, leaving levelItems empty and diffMonth at its
     * default.
     */
    private fun loadLevelList() {
        if (!needShowLevel()) return
        mViewModel.fetchUserLevelList()
                .ioToMain()
                .subscribe({
                    FileLogger.debug("BaseActivity", "拉取网络数据失败： ${it.userLevelList}  diffMonth : $diffMonth")
                    // Clears before adding, so a repeated fetch replaces the list instead of
                    // appending duplicates.
                    levelItems.clear()
                    levelItems.addAll(it.userLevelList)
                    diffMonth = it.diffMonth
                }, {
                    FileLogger.debug("BaseActivity", "${it.message}")
                })
                .addTo(mDisposable)
    }

    /**
     * Only the birthday fragment is committed here; the others are swapped in later by events.
     */
    private fun initFragment() {
        brithdayFragment = BrithdayFragment()
        if (needShowLevel()){
            selectLevelFragment = SelectLevelFragment()
            exclusiveFragment = ExclusiveFragment()
        }
        supportFragmentManager.beginTransaction().add(R.id.fragmentContainer, brithdayFragment!!, "brithdayFragment").commit()
    }

    /**
     * The flag counts as true only when it equals exactly 1; any other value means no level step.
     */
    private fun needShowLevel(): Boolean {
        FileLogger.debug("BaseActivity", "need show level : ${AuthManager.instance.isShowLevel()}")
        return AuthManager.instance.isShowLevel() == 1
    }

    /**
     * Back returns to the birthday page only while the level page is present and the exclusive
     * page is absent; every other case finishes the activity.
     */
    override fun onBackPressed() {
        if (supportFragmentManager.findFragmentByTag("selectLevelFragment") == null) {
            finish()
        } else {
            if (supportFragmentManager.findFragmentByTag("exclusiveFragment") == null) {
                changeToBrithdayFragment(ChangeLevelFragmentEvent(0, currentNikeName, brithday, currentLevelId))
            } else {
                finish()
            }
        }
    }

    /**
     * Dispatches on event.type, whose values 0, 1 and 2 match the FRAGMENT_ constants below.
     */
    @Subscribe
    fun onChangeLevelFragment(event: ChangeLevelFragmentEvent) {
        if (needShowLevel()) {
            if (event.type == 0) {
                changeToBrithdayFragment(event)
            }else if (event.type == 1){
                changeToLevelFragment(event)
            } else if (event.type == 2) {
                changeToExclusiveFragment(event)
            }
        } else {
            if (event.type == 0) {
                changeToBrithdayFragment(event)
            } else {
                // Without the level step, any non-zero type stores the values and saves at once,
                // skipping the level and exclusive pages.
                currentNikeName = event.nikeName
                currentLevelId = event.levelId
                brithday = event.brithday
                editInfo()
            }
        }

    }

    /**
     * Marks exactly the item whose level equals the chosen id, so at most one item stays selected
     * unless levels repeat.
     */
    @Subscribe
    fun onChangeLevel(event: ChangeLevelEvent){
        currentLevelId = event.levelId
        currentNikeName = event.nikeName
        brithday = event.brithday
        levelItems.forEach {
            it.isSelected = it.level == event.levelId
        }
    }



    @Subscribe
    fun onFinishChangeLevel(event: FinishChangeLevelEvent){
        // Date.month is zero-based and Date.year counts from 1900, so a birthday in March 2018
        // gives month 2 and year 2018.
        var month = brithday.month
        var year = brithday.year + 1900
        report(month,year)
        // A first login goes to the training camp route; otherwise goToHome picks the destination.
        if (AuthManager.instance.getFirstLogin()) {
            ARouter.getInstance().build("/ui/TrainingCampActivity").navigation(this)
        } else {
            goToHome()
        }
        var map = hashMapOf<String,String>()
        map["improve_information_method"] = "登录页"
        ReportConstants.report("information_filled",ReportConstants.params(map))
        finish()
    }


    /**
     * 切换到我的专属页面
     * */
    private fun changeToExclusiveFragment(event: ChangeLevelFragmentEvent) {
        // Hiding the title and zeroing the top margin lets the exclusive page fill the area the
        // title used to occupy.
        findViewById<Group>(R.id.levelTitleGroup).visibility = View.GONE
        (findViewById<FragmentContainerView>(R.id.fragmentContainer).layoutParams as ConstraintLayout.LayoutParams)
                .topMargin = 0
        // Relies on exclusiveFragment created in initFragment, which holds because this path runs
        // only when levels are shown.
        supportFragmentManager.beginTransaction()
                .replace(R.id.fragmentContainer, exclusiveFragment!!, "exclusiveFragment")
                .commit()
        currentNikeName = event.nikeName
        currentLevelId = event.levelId
        brithday = event.brithday
        editInfo()

    }

    /**
     * Converts the birthday for the server: a Date of year 118 and month 4 becomes 2018 and 5.
     */
    private fun editInfo() {
        FileLogger.debug("BaseActivity", "currentNikeName : $currentNikeName  brithday$brithday  currentLevelId :$currentLevelId")
        mViewModel.editUserInfo(
                AuthManager.instance.uid, currentNikeName, ConfigManager.instance.firstLogin,
                -1, brithday.year + 1900, brithday.month + 1, null, currentLevelId
        )
                .ioToMain()
                .subscribe({
                    ConfigManager.instance.nick_name = currentNikeName
                    // A missing extInfo or missing isShow key both turn the training camp off;
                    // only isShow equal to 1 turns it on.
                    if (it.extInfo == null) {
                        AuthManager.instance.setShouldShowTrainingCamp(false)
                    } else {
                        AuthManager.instance.setShouldShowTrainingCamp((it.extInfo?.get("isShow") ?: 0) == 1)
                    }
                    // With levels hidden, a successful save finishes the flow directly by posting
                    // the finish event to this activity.
                    if (!needShowLevel()) {
                        EventBus.getDefault().post(FinishChangeLevelEvent())
                    }
                }, {
                    it.printStackTrace()
                    Toast.makeText(this@SelectLevelActivity, "保存失败，请重试", Toast.LENGTH_SHORT).show()

                })
                .addTo(mDisposable)
        // These references are cleared right after subscribing, without waiting for the save
        // result.
        brithdayFragment = null
        selectLevelFragment = null
    }


    /**
     * Only app type 2 is routed here, to the poem home screen.
     */
    private fun goToHome() {
        if (AuthManager.instance.getAppType() == 2) {
            ARouter.getInstance().build("/home/HomePoemActivity").navigation(this)
        } else {
            if (ConfigManager.instance.userId != 0) {
                ConfigManager.instance.userId
            }
        }
    }

    /**
     * 上报有效年龄，出生年月晚于当前月份时不上报
     */
    private fun report(month: Int, year: Int) {
        val calendar = Calendar.getInstance()
        val y = calendar.get(Calendar.YEAR)
        val m = calendar.get(Calendar.MONTH)
        // A birthday in the current year is skipped when its zero-based month is at or past the
        // current month plus one, e.g. in May (4) a June (5) birthday is not reported, while a May
        // birthday is.
        if (year == y) {
            if (month >= m + 1) {
                return
            }
        }
        var map = hashMapOf<String, String>()
        map["improve_information_method"] = "登录页"
        ReportConstants.report("valid_age", ReportConstants.params(map))
    }

    /**
     * Builds a new birthday fragment from the event's values and greys the level tab, marking that
     * the level step is not active.
     */
    private fun changeToBrithdayFragment(event: ChangeLevelFragmentEvent) {


        currentNikeName = event.nikeName
        currentLevelId = event.levelId
        brithday = event.brithday
        levelItems.forEach {
            it.isSelected = it.level == event.levelId
        }
        val fm = supportFragmentManager
        val ft = fm.beginTransaction()
        val bundle = Bundle()
        levelItems.forEach {
            it.isSelected = it.level == event.levelId
        }
        // These keys match the BRITHDAY, NIKENAME and NEED_SHOW_LEVEL constants.
        bundle.putSerializable("brithday", event.brithday)
        bundle.putString("nikename",event.nikeName)
        bundle!!.putBoolean("need_show_level",needShowLevel());
        brithdayFragment = BrithdayFragment()
        brithdayFragment?.arguments = bundle
        ft.replace(R.id.fragmentContainer, brithdayFragment!!, "brithdayFragment").commit()
        findViewById<ImageView>(R.id.dividerOne).setImageResource(R.drawable.level_divider_gray)
        val drawable = resources.getDrawable(R.drawable.level_tv_gray)
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        findViewById<FontTextView>(R.id.levelTv).setCompoundDrawables(null, drawable, null, null)
        findViewById<FontTextView>(R.id.levelTv).setTextColor(resources.getColor(R.color.color_C3C3C3))
    }

    /**
     * Passes the fetched diffMonth and the level list, with selection flags updated to the event's
     * level, into a new level fragment.
     */
    private fun changeToLevelFragment(event: ChangeLevelFragmentEvent) {
        val bundle = Bundle()
        currentNikeName = event.nikeName
        currentLevelId = event.levelId
        brithday = event.brithday
        levelItems.forEach {
            it.isSelected = it.level == event.levelId
        }
        bundle.putInt("level_diff_month",diffMonth)
        bundle.putSerializable("brithday", event.brithday)
        bundle.putString("nikename",event.nikeName)
        bundle.putSerializable("level_items", levelItems)
        selectLevelFragment = SelectLevelFragment()

        selectLevelFragment!!.arguments = bundle

        supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, selectLevelFragment!!, "selectLevelFragment")
                .commit()
        // Switches the level tab to its highlighted drawable and color, the reverse of the grey
        // state set on the birthday page.
        findViewById<ImageView>(R.id.dividerOne).setImageResource(R.drawable.level_divider)
        val drawable = resources.getDrawable(R.drawable.level_tv)
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        findViewById<FontTextView>(R.id.levelTv).setCompoundDrawables(null, drawable, null, null)
        findViewById<FontTextView>(R.id.levelTv).setTextColor(resources.getColor(R.color.color_FFD221))
    }

    /**
     * Bundle keys and page type values shared with the fragments.
     */
    companion object {
        const val BRITHDAY = "brithday"
        const val NIKENAME = "nikename"
        const val NEED_SHOW_LEVEL = "need_show_level"
        const val LEVEL_DIFF_MONTH = "level_diff_month"
        const val LEVEL_ITEMS = "level_items"
        const val FRAGMENT_BRITHDAT = 0
        const val FRAGMENT_LEVEL = 1
        const val FRAGMENT_EXCLUSIVE = 2
    }


}
