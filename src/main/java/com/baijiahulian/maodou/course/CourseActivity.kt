/*
 * Shows one course's sessions as a horizontal list and starts a chosen session or the study
 * report. onCreate must run initData before initView: initData reads the intent extras and builds
 * mCourseBaseInfo, which initView and every later step read. initView either downloads the course
 * package or loads it straight away. Loading then calls showContent and verifySession, which
 * filter the list against the server's status map. A tap asks for camera and audio permissions
 * before routing to another screen. TipsHandler messages are rescheduled on resume, pause, scroll,
 * click and each status refresh, and are cleared on pause.
 */
package com.baijiahulian.maodou.course

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.JobIntentService
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.animation.addTo
import com.ixtavan.ei.common.animation.ioToMain
import com.ixtavan.ei.common.animation.playAnimWithoutSystemScaleValue
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.logging.DisplayUtil
import com.ixtavan.ei.common.logging.FileLogger
import com.ixtavan.ei.common.mvvm.BaseMvvmActivity
import com.ixtavan.ei.download.DownloadUtil
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.common.ReportConstants
import com.baijiahulian.maodou.course.data.CourseBaseInfo
import com.baijiahulian.maodou.course.data.CourseSession
import com.baijiahulian.maodou.course.question.manager.initQuestionConfigV3
import com.baijiahulian.maodou.course.resource.CourseManager
import com.baijiahulian.maodou.course.resource.Session
import com.baijiahulian.maodou.course.viewmodel.CourseViewModel
import com.baijiahulian.maodou.data.vo.CourseStatus
import com.baijiahulian.maodou.dialog.BtnOnClickListener
import com.baijiahulian.maodou.dialog.CommonStyleDialogFragment
import com.baijiahulian.maodou.home.ShowDialogEvent
import com.baijiahulian.maodou.service.CleanService
import com.baijiahulian.maodou.ui.interfaces.OnItemClickListener
import com.baijiahulian.maodou.utils.AppGlobals2
import com.baijiahulian.maodou.utils.FileUtils
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import com.baijiahulian.maodou.widget.FontTextView
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Observable
import io.reactivex.exceptions.CompositeException
import retrofit2.HttpException
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Function3
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import me.jessyan.autosize.utils.AutoSizeUtils
import me.jessyan.autosize.utils.ScreenUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Declared open, so other activities can extend it. The view model comes from the factory in
 * ViewModelFactoryHolder.
 */
open class CourseActivity : BaseMvvmActivity<CourseViewModel>() {
    override fun getViewModelFactory(): ViewModelProvider.Factory? = ViewModelFactoryHolder.getFactory()

    /**
     * Read from the "course_id" extra and 0 when absent. It is sent to the session screen and used
     * in the teacher-video request and the ShowDialogEvent.
     */
    private var courseId = 0
    private var courseWeekId = 0
    /**
     * True only when the "week_type" extra is 1. A ShowDialogEvent of type 2 sets it back to
     * false.
     */
    private var isExperience = false
    private var weekType = 0
    /**
     * Set in onResume and cleared in onPause. verifySession reads it to decide whether to
     * reschedule the delayed tips message.
     */
    private var isResumed = false
    private var hasTips = false

    /**
     * Assigned near the end of initData. When initData finishes early, onCreate returns before
     * anything reads it.
     */
    private lateinit var mCourseBaseInfo : CourseBaseInfo
    private lateinit var mAdapter: CourseAdapter
    //audio、camera权限
    private var getAudioPermission = false
    private var getCameraPermission = false
    //是否第一次进来就是下载页，或者未曾下载页
    private var isDownLoadWhenCome = false
    //课程名字
    private var courseSessionName : String?= ""
    private var courseName : String = ""
    /**
     * 上次打开的课节position
     */
    private var lastOpenCoursePosition = -1

    /**
     * The handler holds the activity only through a WeakReference, so queued delayed messages do
     * not keep a closed activity reachable. Handler() binds to the looper of the thread that
     * creates the field, which is the main thread.
     */
    private var tipsHandler = TipsHandler(WeakReference(this))

    companion object {
        const val TAG = "CourseActivity"

        class TipsHandler(private val act: WeakReference<CourseActivity>) : Handler() {

            override fun handleMessage(msg: Message?) {
                super.handleMessage(msg)

                // After the activity has been collected, the message is dropped.
                if (act.get() == null) {
                    return
                }
                val activity = act.get()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The question config is set up before initData, ahead of any course data being read.
        initQuestionConfigV3()

        initData()
        // initData calls finish() when the title or the url extra is empty. Returning here skips
        // initView, which needs mCourseBaseInfo.
        if (isFinishing) return

        initView()

        //初始化 EventBus 注册
        EventBus.getDefault().register(this)

        val params = hashMapOf<String,String>()
        // The value joins the title and the session name with "_", for example "Math" and "Unit1"
        // give "Math_Unit1".
        params["course"] = "${courseName}_$courseSessionName"
        ReportConstants.report("browse_course", ReportConstants.toParams(params))
    }



    override fun onResume() {
        super.onResume()

        isResumed = true

        // A delayed tip is queued only once the list has items. Before data arrives, verifySession
        // queues it when it finishes.
        if (mAdapter.itemCount > 0) {
            tipsHandler.removeCallbacksAndMessages(null)
            tipsHandler.sendEmptyMessageDelayed(1, 3000)
        }

        // The shared poem list is emptied on each return to this screen.
        AppGlobals2.readPoemPoetry.clear()
        playBgMusic(true)
    }

    override fun onPause() {
        super.onPause()
        isResumed = false

        hasTips = false
        // Any pending delayed message is dropped first, so the immediate message 0 cannot be
        // followed by a stale message 1.
        tipsHandler.removeCallbacksAndMessages(null)
        tipsHandler.sendEmptyMessage(0)

        playBgMusic(false)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun onEvent(event: UpdateCourseEvent) {
        FileLogger.debug(TAG, "onEvent() called with: event = [$event]")
        // Passing no list takes the refresh branch of verifySession, which only updates the status
        // of items already in the adapter.
        verifySession(false, null)
    }

    /**
     * A marker event with no fields. Posting it anywhere triggers a status refresh here.
     */
    class UpdateCourseEvent

    /**
     * 主动拉取后要根据现在的状态移除不用显示的资源包的Course
     * 第一次课包加载时主动拉取
     */
    private fun verifySession(isFirst: Boolean, courseList: List<CourseSession> ?) {
        // Fetches the status map for the course. Every map key marks a session that may stay. When
        // the map has any keys, sessions whose id is not a key are removed from a copy of
        // courseList, and courses whose id is not a key are removed from the cached course model.
        // An empty map removes nothing. On the first call the filtered copy becomes the adapter
        // data. Later calls only pass the map to updateSessionStatus. Errors are only logged.
        val disposable = mViewModel.verifySession(mCourseBaseInfo.courseId).ioToMain()
                .subscribe({
                    val courseStatusMap = it

                    FileLogger.debug(TAG, "onEvent: $courseStatusMap")
                    val hashMap = HashMap<String, Int>()
                    courseStatusMap.forEach {
                        FileLogger.debug(TAG, "onEvent key: " + it.key)
                        FileLogger.debug(TAG, "onEvent value: " + it.value)
                        lastOpenCoursePosition = it.value.sessionPosition
                        hashMap[it.key] = 1
                    }

                    // A copy is filtered, so the list passed in by the caller is never changed.
                    val adapterFilterList = ArrayList<CourseSession>()
                    courseList?.let { adapterFilterList.addAll(it) }


                    if (hashMap.isNotEmpty()) {
                        val each = adapterFilterList.iterator()
                        while (each.hasNext()) {
                            val session = each.next()
                            if (hashMap[session.id] == null) {
                                FileLogger.debug(TAG, "list移除不需要的course " + session.id)
                                each.remove()
                            }
                        }

                        // The cache entry is found by the title built in initData. Its
                        // courseInfoList is pruned in place with the iterator.
                        val cacheCourse = CourseManager.getCourseFromCache(AppGlobals2.courseTitle)
                        cacheCourse?.courseModel?.courseInfoList?.let {
                            val run = it.iterator()
                            while (run.hasNext()) {
                                val courseInfo = run.next()
                                if (hashMap[courseInfo.courseId.toString()] == null) {
                                    FileLogger.debug(TAG, "cache移除不需要的course " + courseInfo.courseId)
                                    run.remove()
                                }
                            }
                        }
                    }


                    lastOpenCoursePosition = -1
                    var hasReport = false
                    // The first-load branch counts sessions whose status type is 1, but not the
                    // report item with id "8". The report flag is set by the presence of item "8".
                    if (isFirst && courseList != null) {
                        mAdapter.setData(adapterFilterList)

                        adapterFilterList.forEach {
                            if (it.status?.type == 1 && it.id != "8") {
                                lastOpenCoursePosition++
                            }

                            if (it.id == "8") {
                                //最后一项报告按钮
                                hasReport = true
                            }

                        }
                        updateRecyclerPlace()
                    } else {
                        // The refresh branch counts statuses of type 1 that are not finished. Any
                        // finished status sets the report flag.
                        mAdapter.updateSessionStatus(courseStatusMap)
                        courseStatusMap.values.forEach {
                            if (it != null && it.type == 1 && !it.isFinished) {
                                lastOpenCoursePosition++
                            }

                            if (it.isFinished) {
                                hasReport = true
                            }
                        }
                    }


                    // When the count reaches the last session, the position goes back to -1.
                    // Example: 5 statuses including the report item and 4 open sessions give
                    // -1+4=3, which equals 5-2, so the position becomes -1. With 3 open sessions
                    // it stays 2.
                    if (hasReport) {
                        if (lastOpenCoursePosition == courseStatusMap.values.size - 2) {
                            lastOpenCoursePosition = -1
                        }
                    } else if (lastOpenCoursePosition == courseStatusMap.values.size - 1) {
                        lastOpenCoursePosition = -1
                    }

                    // A delayed tip is rescheduled only while the screen is in front, so nothing
                    // is queued after onPause.
                    if (isResumed) {
                        tipsHandler.removeCallbacksAndMessages(null)
                        tipsHandler.sendEmptyMessageDelayed(1, 3000)
                    }
                }, {
                    FileLogger.error(TAG, "verifySession error ${it.message}")
                })


        disposable.addTo(mDisposable)
    }

    private fun updateSessionForTest(sessionShowIdList: List<Int>) {
        val courses = CourseManager.getCourseFromCache(AppGlobals2.courseTitle)
        courses!!.courseModel.courseInfoList.forEach { courseInfo ->

            if (sessionShowIdList.isEmpty()) {
                FileLogger.debug(TAG, "need to show session is null, so all session need")
            } else {
                val sessionShowList = ArrayList<Session>()
                courseInfo.sessions.forEach { session ->
                    sessionShowIdList.forEach { id ->

                        FileLogger.debug(TAG, "compare id : $id  session id : ${session.sessionId}")
                        if (session.sessionId == id) {
                            sessionShowList.add(session)
                            FileLogger.debug(TAG, "need to show session id : $id")
                        }
                    }

                }

                FileLogger.debug(TAG, "need to test session is $sessionShowList")
                if (sessionShowList.isNotEmpty()) {
                    courseInfo.sessions = sessionShowList
                }
            }


        }
    }

    private fun initData() {
        // 课程id
        courseId = intent.getIntExtra("course_id", 0)
        courseWeekId = intent.getIntExtra("course_week_id", 0)

        courseSessionName = intent.getStringExtra("course_session_name")

        weekType = intent.getIntExtra("week_type", 0)
        isExperience = weekType == 1
        // 课程标题

        courseName = intent.getStringExtra("course_title") ?: ""
        // 资源链接地址
        val courseUrl = intent.getStringExtra("course_url") ?: ""
        // 课程版本
        val courseVersion = intent.getLongExtra("course_version", 0)


        FileLogger.debug(TAG, "initData() called with" +
                " courseId = [$courseId]," +
                " courseName = [$courseName]," +
                " courseUrl = [$courseUrl]," +
                " courseVersion = [$courseVersion]")
        // The method returns after finish(), so the steps below never run with an empty name or
        // url.
        if (courseName.isEmpty() || courseUrl.isEmpty()) {
            DisplayUtil.showToast("资源异常")
            finish()
            return
        }

        // When appType2 is 2, the week id is appended instead of the course id. Example: "Math"
        // with courseWeekId 12 gives "Math_12". This title is the key for the course cache and the
        // value passed to CleanService.
        AppGlobals2.courseTitle = "$courseName${"_"}${if (AuthManager.instance.appType2 == 2) courseWeekId else courseId}"
        AppGlobals2.courseTitleWithOutCourseId = courseName
        // The course title is passed as "current_course_name" inside a "task_bundle" Bundle.
        // JobIntentService requires every enqueue for the same service to use the same job id,
        // here 2.
        JobIntentService.enqueueWork(this, CleanService::class.java, 2, Intent(this, CleanService::class.java).putExtra("task_bundle", Bundle().apply { putString("current_course_name", AppGlobals2.courseTitle) }))
        AppGlobals2.courseVersion = courseVersion
        FileLogger.debug(TAG, "courseName.length:${courseName.length}")
        // Titles longer than 11 characters get the long background. Exactly 11 characters still
        // get the normal one.
        if (courseName.length > 11) {
            findViewById<FontTextView>(R.id.courseNameTitle).setBackgroundResource(com.baijiahulian.tvmaodou.R.drawable.course_title_bg_long)
        } else {
            findViewById<FontTextView>(R.id.courseNameTitle).setBackgroundResource(com.baijiahulian.tvmaodou.R.drawable.course_title_bg)
        }

        findViewById<FontTextView>(R.id.courseNameTitle).text = courseName

        // The local package path is the cache directory plus the url's last path segment. Example:
        // ".../pkg/abc.zip" maps to cachePath + "abc.zip". A url with no "/" keeps its whole
        // value.
        val coursePath = FileUtils.RecordFileCache.cachePath + courseUrl.substring(courseUrl.lastIndexOf("/") + 1)
        FileLogger.debug(TAG, "initData courseDefaultUrl: $courseUrl")
        FileLogger.debug(TAG, "initData courseId: $courseId")
        mCourseBaseInfo = CourseBaseInfo(courseId, courseUrl, coursePath, AppGlobals2.courseTitle, courseVersion)

        // Runs on every initData call, including retries from onNetworkRetry.
        fetchTeacherVideo()
    }

    override fun onBackPressed() {
        // super finishes the screen first. For a trial week, the home side then gets
        // ShowDialogEvent type 1 with this course id.
        super.onBackPressed()
        if (isExperience) {
            EventBus.getDefault().post(ShowDialogEvent(1, courseId))
        }
    }

    @Subscribe
    fun onShowDialogEvent(event: ShowDialogEvent) {
        // Type 2 clears the trial flag, so a later back press posts no dialog event.
        if (event.type == 2) {
            isExperience = false
        }
    }

    private fun initView() {
        // A new adapter is created on every call, including network retries, so the list is
        // rebuilt from scratch.
        mAdapter = CourseAdapter(courseName)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        // initView can run again from onNetworkRetry. This check keeps the 9dp spacing from being
        // added twice.
        if (findViewById<RecyclerView>(R.id.recyclerView).itemDecorationCount == 0) {
            findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(SpaceItemDecoration(AutoSizeUtils.dp2px(this, 9f)))
        }
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }

        // Old scroll listeners are removed before adding one, for the same reason.
        findViewById<RecyclerView>(R.id.recyclerView).clearOnScrollListeners()
        findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                when (newState) {
                    // State 0 is the idle scroll state: a tip is queued 3000 ms after scrolling
                    // stops. Dragging or settling removes it and sends message 0 at once.
                    0 -> {
                        tipsHandler.removeCallbacksAndMessages(null)
                        tipsHandler.sendEmptyMessageDelayed(1,3000)
                    }
                    else -> {
                        tipsHandler.removeCallbacksAndMessages(null)
                        tipsHandler.sendEmptyMessage(0)
                    }
                }
            }
        })

        findViewById<ImageView>(R.id.backBtn).setOnClickListenerWithEffect {
            onBackPressed()
        }

        findViewById<ProgressBar>(R.id.downLoadProgressBar).progress = 0

        // When checkCourse reports the package for this title and version as not ready, the
        // download panel is shown. Otherwise the package is loaded behind the loading animation.
        if (!mViewModel.checkCourse(mCourseBaseInfo.name, mCourseBaseInfo.courseVersion)) {
            showDownload()
        } else {
            showLoadingView(true)
            loadCourse()
        }



        mAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(clickedView: View, position: Int, any: Any) {
                //点击后，收起tips
                tipsHandler.removeCallbacksAndMessages(null)
                tipsHandler.sendEmptyMessage(0)
                // requestEach emits one result per permission. onNext records grants or opens a
                // dialog for each denial. The completion action runs after both results, and it
                // starts the session only when both flags are true and the clicked item is a
                // CourseSession.
                val disposable = RxPermissions(this@CourseActivity)
                        .requestEach(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                        .subscribe(Consumer<Permission> {
                            if (it.granted) {
                                FileLogger.debug(TAG, "permission:" + it.name + " 授予")
                                if (it.name == Manifest.permission.RECORD_AUDIO) {
                                    FileLogger.debug(TAG, "获取麦克风权限")
                                    getAudioPermission = true
                                }
                                if (it.name == Manifest.permission.CAMERA) {
                                    getCameraPermission = true
                                    FileLogger.debug(TAG, "获取摄像头权限")
                                }
                            } else {
                                FileLogger.debug(TAG, "permission:" + it.name + " 被禁止")

                                if (it.name == Manifest.permission.RECORD_AUDIO) {
                                    showPermissionDialog("audio_permission")
                                }

                                if (it.name == Manifest.permission.CAMERA) {
                                    showPermissionDialog("camera_permission")
                                }
                            }
                            // Re-enables the clicked view after each permission result.
                            clickedView.setClickable(true)
                        },
                                Consumer<Throwable> { it.printStackTrace() }, Action {
                            if (getAudioPermission && getCameraPermission && any is CourseSession) {
                                startCourse(position, any)
                            }
                        })
                disposable.addTo(mDisposable)
            }
        })
    }

    private fun showPermissionDialog(name: String) {
        // ARouter builds the dialog fragment, and the "style" string picks its content. The cast
        // fails if that route does not return a CommonStyleDialogFragment.
        val dialogFragment = ARouter.getInstance().build("/dialog/CommonStyleDialogFragment").withString("style", name).navigation(this) as CommonStyleDialogFragment
        dialogFragment.setBtnOnClickListener(object : BtnOnClickListener {
            // The middle button only closes the dialog. The permission stays denied until the next
            // tap asks again.
            override fun onMiddleClick(v: View?) {
                dialogFragment.dismiss()
            }
        })
        dialogFragment.show(supportFragmentManager, "CommonStyleDialogFragment")
    }

    private fun showLoadingView(isShow: Boolean) {
        if (isShow) {
            findViewById<ConstraintLayout>(R.id.loadingCl).visibility = View.VISIBLE
            // The Lottie animation reads its images from the "images" asset folder, which must be
            // set before the json is loaded.
            findViewById<LottieAnimationView>(R.id.loadingAv).imageAssetsFolder = "images"
            findViewById<LottieAnimationView>(R.id.loadingAv).setAnimation("lottie_loading.json")
            findViewById<LottieAnimationView>(R.id.loadingAv).playAnimWithoutSystemScaleValue(findViewById<LottieAnimationView>(R.id.loadingAv))
        } else {
            findViewById<ConstraintLayout>(R.id.loadingCl).visibility = View.GONE
            findViewById<LottieAnimationView>(R.id.loadingAv).cancelAnimation()
        }
    }

    /**
     * 显示开始下载
     */
    private fun showDownload() {

        // A loading state left by onNetworkRetry is replaced by the content before the download
        // panel appears.
        if (mStatusLayoutManager?.isLoading()!!) {
            mStatusLayoutManager?.showContent()
        }
        findViewById<FrameLayout>(R.id.downloadLayout).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.downloadBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Each tap starts a new download task from the view model.
                doDownLoad(mViewModel.downloadResource(mCourseBaseInfo))
            }
        })
        FileLogger.debug(TAG, "mCourseBaseInfo:$mCourseBaseInfo")
        // 进来的时候一直是下载状态
        if (mViewModel.isDownloading(mCourseBaseInfo)) {
            FileLogger.debug(TAG, "正在下载,展示下载进度 ")
            isDownLoadWhenCome = true
            doDownLoad(mViewModel.getDownloadingTask(mCourseBaseInfo))
        } else {
            // Otherwise the button is clicked in code, so the download starts without waiting for
            // the user.
            findViewById<FrameLayout>(R.id.downloadBtn).performClick()
        }

    }

    private fun doDownLoad(task: Observable<DownloadUtil.DownloadState>?) {
        val memorySize = FileUtils.RecordFileCache.getMemorySize()
        FileLogger.debug(TAG, "initView memorySize: $memorySize")
        // The download is refused while getMemorySize is under 200. The button stays enabled so
        // the user can retry.
        if (memorySize < 200) {
            DisplayUtil.showToast("存储空间不足，请清理磁盘空间后重试")
            return
        }
        if (null != task) {
            // The button stays disabled while the task runs. Only the error path enables it again.
            findViewById<FrameLayout>(R.id.downloadBtn).isEnabled=false
            val disposable = task.ioToMain().subscribe(
                    Consumer<DownloadUtil.DownloadState> {
                        findViewById<ProgressBar>(R.id.downLoadProgressBar).progress = it.progress
                        findViewById<FontTextView>(R.id.progressText).text = "${it.progress}%"
                    },
                    Consumer<Throwable> {
                        FileLogger.error(TAG, "initView() called ${it.message}")
                        DisplayUtil.showToast("下载失败,请稍后重试")

                        findViewById<FrameLayout>(R.id.downloadBtn).isEnabled = true
                        findViewById<ProgressBar>(R.id.downLoadProgressBar).progress = 0
                        findViewById<FontTextView>(R.id.progressText).text = getString(com.baijiahulian.tvmaodou.R.string.downLoad)
                        it.printStackTrace()

                    },
                    Action {
                        if (isDownLoadWhenCome) {
                            FileLogger.debug(TAG, "handleResource 111")
                            // Unpacks the package when the screen attached to an existing
                            // download. The target is the zip path without ".zip", for example
                            // "/cache/abc.zip" becomes "/cache/abc".
                            mViewModel.handleResource(
                                    mCourseBaseInfo.coursePath,
                                    mCourseBaseInfo.coursePath.replace(".zip", ""),
                                    mCourseBaseInfo.name,
                                    mCourseBaseInfo.courseVersion)
                            isDownLoadWhenCome = false
                        }
                        FileLogger.debug(TAG, "download: complete mCoursePath= $mCourseBaseInfo")
                        showLoadingView(true)
                        loadCourse()
                    })
            disposable.addTo(mDisposable)
        }
    }

    private fun startCourse(position: Int, courseSession: CourseSession) {
        FileLogger.debug(TAG, "startCourse() called with: position = [$position]")
        // Id "8" is the report item. It opens the study report only when the course is in the
        // cache, and otherwise does nothing.
        if (courseSession.id == "8") {

            if (CourseManager.getCourseFromCache(AppGlobals2.courseTitle) == null) {
                return
            }

            ARouter.getInstance()
                    .build("/ui/StudyReportActivity")
                    .withString("key_video_url", "")
                    .withString("course_session_name", courseSessionName)
                    .withString("from",this.javaClass.simpleName)
                    .navigation(this)
            return
        }
        try {
            // A non-numeric session id throws NumberFormatException in toInt. It is caught and no
            // screen opens, but the position-0 report below still runs.
            ARouter.getInstance().build("/course/SessionActivity")
                    .withInt("session_id_key", courseSession.id.toInt())
                    .withString("course_session_name", courseSessionName)
                    .withInt("session_position_key", position)
                    .withInt("course_id", courseId)
                    .withInt("week_type", weekType)
                    .navigation(this)
        } catch (exception: NumberFormatException) {
            exception.printStackTrace()
        }

        //上报信息
        if (position==0) {
            report()

            if (weekType == 1) {
                //体验课
            }
        }
    }

    private fun report() {
        val params = hashMapOf<String,String>()
        // Title and session name are joined with no separator, for example "Math" and "Unit1" give
        // "MathUnit1".
        params["course"] = "$courseName$courseSessionName"
        ReportConstants.report("attend_class", ReportConstants.toParams(params))
    }

    private fun loadCourse() {
        FileLogger.debug(TAG, "loadCourse() called mCourseBaseInfo:$mCourseBaseInfo")

        // The download panel is hidden before loading, so it is not visible behind the loading
        // view.
        findViewById<FrameLayout>(R.id.downloadLayout).visibility = View.GONE
        val disposable = mViewModel.loadCourse(mCourseBaseInfo.name)
                .subscribeOn(Schedulers.io())
                .map(Function<List<CourseSession>, List<CourseSession>> {
                    FileLogger.debug(TAG, "load course finish then unzip file ${Thread.currentThread().name}")

                    // Runs on the io thread. The view model steps inside unZipFile run during this
                    // call, and the session list is passed on unchanged.
                    unZipFile()
                    return@Function it

                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<List<CourseSession>> {
                    FileLogger.debug(TAG, "loadCourse finish = [$it]")
                    showLoadingView(false)
                    showContent(it)
                }, Consumer<Throwable> {
                    FileLogger.debug(TAG, "loadCourse error = [$it]")

                    showLoadingView(false)
                    // A CompositeException (the file load failed) returns to the download panel. HTTP, unknown-host and timeout
                    // errors show the network-error layout. Any other error is only printed.
                    if (it is CompositeException) {
                        showDownload()
                    } else {
                        it.printStackTrace()

                        if (it is HttpException || it is UnknownHostException || it is SocketTimeoutException) {
                            mStatusLayoutManager?.showNetworkError()
                        }
                    }
                })
        disposable.addTo(mDisposable)
    }

    private fun unZipFile(): Observable<Boolean> {
        // checkBubble, checkWrite and clearCache are called in this order on the calling thread.
        // The returned Observable is built from ready values and emits a single true when
        // subscribed.
        mViewModel.checkBubble()

        val bubble = Observable.just(Unit)
        mViewModel.checkWrite()
        val write = Observable.just(Unit)

        mViewModel.clearCache()
        val clearCache = Observable.just(Unit)

        val result = Observable.zip(bubble, write, clearCache, Function3<Unit, Unit, Unit, Boolean> { _, _, _ -> true })

        return result
    }

    private fun showContent(courseList: List<CourseSession>) {
        FileLogger.debug(TAG, "showContent: $courseList")
        // The placeholder background is hidden once real content arrives.
        if (findViewById<View>(R.id.CourseTempBg).visibility == View.VISIBLE) {
            findViewById<View>(R.id.CourseTempBg).visibility = View.GONE
        }
        // The first pass filters the loaded list against the server status before it reaches the
        // adapter.
        verifySession(true, courseList)
    }


    /**
     * Centres the list when all items fit on screen. The content width is count x dp_150 plus
     * (count - 1) x dp_9. Example: 5 items at 150px and 9px need 750+36=786px, so a 1920px screen
     * centres them.
     */
    fun updateRecyclerPlace() {
        val width = ScreenUtils.getScreenSize(this)[0]
        val dp = resources.getDimension(com.google.zxing.R.dimen.dp_150) //dp_150
        val dp1 = resources.getDimension(com.google.zxing.R.dimen.dp_9)  //dp_9
        val total = mAdapter.itemCount

        if (width.toFloat() > total * dp + (total - 1) * dp1) {
            var params = findViewById<RecyclerView>(R.id.recyclerView).layoutParams
            // gravity is set on the RecyclerView's existing layout params. The cast requires its
            // parent to be a FrameLayout.
            params = params as FrameLayout.LayoutParams
            params.gravity = Gravity.CENTER
        }
    }

    override fun onNetworkRetry() {
        FileLogger.debug(TAG, "onNetworkRetry() called")
        // Shows loading, then repeats initData and initView. This requeues the clean job, fetches
        // the teacher video again and builds a new adapter.
        mStatusLayoutManager?.showLoading()
        initData()
        initView()
    }

    /**
     * 拉取老师视频
     */
    private fun fetchTeacherVideo() {
        // The result is only logged. The disposable is cleared with the other subscriptions in
        // mDisposable.
        val disposable = mViewModel.fetchTeacherVideo(AuthManager.instance.uid, courseId).ioToMain()
                .subscribe({
                    FileLogger.debug(TAG, "fetchTeacherVideo: $it")
                }, {
                    FileLogger.error(TAG, "fetchTeacherVideo error ${it.message}")
                })
        disposable.addTo(mDisposable)
    }

    override fun getLayout(): Int {
        // The layout id comes from the tvmaodou R class, not this module's R.
        return com.baijiahulian.tvmaodou.R.layout.activity_course
    }
}
