/*
 * Runs the home screen. On create, and on each of three EventBus refresh events, loadHome fetches
 * the course map and the level list together, and separately the home info for the entrances.
 * showMap stores both results, feeds the horizontal map adapter, sets the week strip and moves the
 * focus to the course to learn; openLevelChange and openCourse act on map clicks using that stored
 * state. The screen height is kept in a companion field for other code to read.
 */
package com.baijiahulian.maodou.home

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.animation.ioToMain
import com.ixtavan.ei.common.animation.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.logging.DisplayUtil
import com.ixtavan.ei.common.logging.FileLogger
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseMvvmActivity
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.data.vo.CourseInfo
import com.baijiahulian.maodou.data.vo.CourseLevelResult
import com.baijiahulian.maodou.data.vo.HomeCourse
import com.baijiahulian.maodou.data.vo.HomeCourseLevel
import com.baijiahulian.maodou.dialog.LevelChangeDialogFragment
import com.baijiahulian.maodou.home2.HomeEntranceManager
import com.baijiahulian.maodou.ui.adapter.HomePoemMapAdapter
import com.baijiahulian.maodou.ui.interfaces.OnMapItemClickListener
import com.baijiahulian.maodou.ui.manager.CourseManager
import com.baijiahulian.maodou.ui.widgets.WeekView
import com.baijiahulian.maodou.utils.AppGlobals2
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import com.baijiahulian.maodou.viewmodel.HomeCourseViewModel
import com.baijiahulian.tvmaodou.R
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import com.ixtavan.ei.common.animation.addTo
import me.jessyan.autosize.utils.ScreenUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 首页: the course map of the child's level, its week strip, and the entrances.
 */
class HomePoemActivity : BaseMvvmActivity<HomeCourseViewModel>() {

    /**
     * Built in onCreate on the status layout's root; mStatusLayoutManager must be set by then or
     * the !! throws.
     */
    private lateinit var homeEntranceManager: HomeEntranceManager
    private lateinit var mapView: RecyclerView
    private val mapAdapter = HomePoemMapAdapter()
    /**
     * Empty defaults until the first showMap; a level-row click before then finds no target level
     * and does nothing.
     */
    private var homeCourse = HomeCourse()
    private var levels: List<HomeCourseLevel> = ArrayList()

    override fun getLayout() = R.layout.activity_home_poem

    override fun getViewModelFactory(): ViewModelProvider.Factory = ViewModelFactoryHolder.getFactory()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Index 1 of getScreenSize is the height; it is stored first so getScreenHeight answers
        // once any home screen has been created.
        screenHeight = ScreenUtils.getScreenSize(this)[1]
        homeEntranceManager = HomeEntranceManager(this, mStatusLayoutManager!!.getRootLayout())
        // The parents' entrance: the parental gate, then the child's profile
        findViewById<View>(R.id.homeParents).setOnClickListenerWithoutEffect {
            (ARouter.getInstance().build("/dialog/VerificationPoemDialogFragment").navigation(this) as? BaseDialogFragment<*>)
                ?.show(supportFragmentManager, "VerificationPoemDialogFragment")
        }
        mapView = findViewById(R.id.homeMapRecyclerView)
        mapView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        mapView.adapter = mapAdapter
        mapAdapter.setOnItemClickListener(object : OnMapItemClickListener {
            // Any position other than -2 or -3 must carry a CourseInfo, or the cast throws; status
            // 1 opens the course, any other status only shows the locked toast.
            override fun onItemClick(clickedView: View, weekPosition: Int, clickPositionInWeek: Int, any: Any) {
                when {
                    // the level rows: -2 goes a level up the list, -3 down
                    clickPositionInWeek == -2 || clickPositionInWeek == -3 -> openLevelChange(clickPositionInWeek == -2)
                    (any as CourseInfo).status == 1 -> openCourse(any)
                    else -> DisplayUtil.showToastById(R.string.home_course_locked)
                }
            }
        })
        // Registered before the first load so a refresh event arriving during it triggers another
        // full loadHome.
        EventBus.getDefault().register(this)
        loadHome()
    }

    override fun onDestroy() {
        // Unregistered before super so no event reaches the activity after it is destroyed.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe
    fun onRefreshHome(event: RefreshHomeEvent) = loadHome()

    @Subscribe
    fun onRefreshUI(event: RefreshUIEvent) = loadHome()

    @Subscribe
    fun onUnlockExperienceClass(event: UnlockExperienceClassRefreshHomeEvent) = loadHome()

    /** Loads the course map with the levels, and the entrances */
    private fun loadHome() {
        val uid = AuthManager.instance.getUid()
        // zip emits only when both calls succeed; if either fails the error is only logged and the
        // map keeps what it showed.
        Observable.zip(mViewModel.getHomeCourse(uid), mViewModel.getCourseLevel(uid),
            BiFunction { course: HomeCourse, level: CourseLevelResult -> Pair(course, level.levels) })
            .ioToMain()
            .subscribe({ showMap(it.first, it.second) }, { FileLogger.debug(TAG, "home course: $it") })
            .addTo(mDisposable)
        // Independent of the map: a failure here leaves the entrances unchanged but still lets the
        // map load.
        mViewModel.getHomeInfo(uid).ioToMain()
            .subscribe({
                homeEntranceManager.setHomeInfo(it)
                AppGlobals2.magicStoneNumber = it.magicStoneNumber
            }, { FileLogger.debug(TAG, "home info: $it") })
            .addTo(mDisposable)
    }

    private fun showMap(course: HomeCourse, levels: List<HomeCourseLevel>) {
        homeCourse = course
        this.levels = levels
        mapAdapter.setData(course.weeks, course.currentCourseId, levels, course.level)
        mapAdapter.setIsBuy(course.isBuy)
        // The week strip shows the week of the course to learn, else the first
        val week = course.weeks.getOrNull(maxOf(0, mapAdapter.findCurrentLearnWeekAndCoursePosition(course.currentCourseId).first))
        if (week != null && week.courses.isNotEmpty()) {
            findViewById<WeekView>(R.id.homeWeekView).setWeekInfo(week)
        }
        // The focus goes to the course to learn
        val position = maxOf(0, mapAdapter.findCurrentLearnCoursePosition(course.currentCourseId))
        mapView.scrollToPosition(position)
        // The view holder exists only after the scroll has been laid out, hence the post; if it is
        // still missing, no view gets focus.
        mapView.post {
            mapView.findViewHolderForAdapterPosition(position)?.itemView?.let {
                (it.findViewById<View>(R.id.weekItemView) ?: it.findViewById(R.id.courseLevel))?.requestFocus()
            }
        }
    }

    /** Asks to go to the level above ([up]) or below the current one */
    private fun openLevelChange(up: Boolean) {
        // Example: levels 1, 2, 3 with current level 2 give index 1; up gives 0 (level 1), down
        // gives 2 (level 3). If the current level is missing, indexOfFirst gives -1, so down picks
        // the first level and up gives -2, which finds nothing.
        val index = levels.indexOfFirst { it.level == homeCourse.level } + if (up) -1 else 1
        val target = levels.getOrNull(index) ?: return
        val dialog = ARouter.getInstance().build("/dialog/LevelChangeDialogFragment")
            .withInt(LevelChangeDialogFragment.ARG_PARAM_SELECT_LEVEL, target.level)
            .withInt(LevelChangeDialogFragment.ARG_PARAM_CURRENT_LEVEL, homeCourse.level)
            .withSerializable(LevelChangeDialogFragment.ARG_PARAM_LEVEL_LIST, ArrayList(levels))
            .navigation(this) as? BaseDialogFragment<*>
        // If the route does not yield a BaseDialogFragment, the as? gives null and nothing is
        // shown.
        dialog?.show(supportFragmentManager, "LevelChangeDialogFragment")
    }

    /** Opens an unlocked course on the course screen */
    private fun openCourse(course: CourseInfo) {
        // The current course id is set before navigating, so it is already in place when the
        // course screen starts.
        CourseManager.instance.setCurrentCourseId(course.id)
        ARouter.getInstance().build("/course/CourseActivity")
            .withInt("course_id", course.id)
            .withInt("course_week_id", course.weekId)
            .withInt("week_type", course.weekType)
            .withLong("course_version", course.version)
            .withString("course_title", course.name)
            .withString("course_url", course.url)
            .navigation(this)
    }

    companion object {
        private const val TAG = "HomePoemActivity"
        /**
         * Shared by all instances; 0 until the first onCreate, and it keeps its value after the
         * activity is destroyed.
         */
        private var screenHeight = 0

        /** The height of the screen the home screen fills, once it has been created */
        fun getScreenHeight() = screenHeight
    }
}
