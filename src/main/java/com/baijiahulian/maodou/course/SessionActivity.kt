package com.baijiahulian.maodou.course

import android.animation.Animator
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewStub
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.launcher.ARouter
import com.aliyun.player.IPlayer
import com.aliyun.player.alivcplayerexpand.view.control.ControlView
import com.aliyun.player.alivcplayerexpand.widget.AliyunVodPlayerView
import com.aliyun.player.aliyunplayerbase.view.tipsview.TipsView
import com.aliyun.player.bean.ErrorInfo
import com.aliyun.player.source.UrlSource
import com.ixtavan.app.ChannelCodes
import com.ixtavan.app.ReportConstants as StatReporter
import com.ixtavan.ei.common.ext.RxUtil
import com.ixtavan.ei.common.ext.UiUtil
import com.ixtavan.ei.common.mvvm.DialogFragmentDismissListener
import com.ixtavan.ei.common.logging.FileLogger
import com.ixtavan.ei.common.logging.NetWorkUtil as NetworkUtil
import com.ixtavan.ei.eventbus.ExitGameEvent
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.newtv.NewTvLogUtil
import com.baijiahulian.maodou.MainApplication
import com.baijiahulian.maodou.camera.viewmodel.BaseCameraViewModel
import com.baijiahulian.maodou.card.CardDialogFragment
import com.baijiahulian.maodou.common_log.ReportUtils
import com.baijiahulian.maodou.course.question2.QuestionFactoryImpl as QuestionFactroyJava
import com.baijiahulian.maodou.course.question2.RegulationParser
import com.baijiahulian.maodou.course.question2.ResourcePathCache
import com.baijiahulian.maodou.course.impl.PictureBookLoader as IPictureBook
import com.baijiahulian.maodou.course.impl.ISessionAction
import com.baijiahulian.maodou.course.question.action.EndShowPictureBookEvent
import com.baijiahulian.maodou.course.question.action.PictureBookAction
import com.baijiahulian.maodou.course.question.action.PlayOnePlayAction
import com.baijiahulian.maodou.course.question.action.WebViewBridgeListener
import com.baijiahulian.maodou.course.question.interfaces.IQuestionVideoAction
import com.baijiahulian.maodou.course.question.interfaces.IVideoScurbListener
import com.baijiahulian.maodou.course.question.interfaces.LoopOpusInterface
import com.baijiahulian.maodou.course.question.interfaces.LottiePlayListener
import com.baijiahulian.maodou.course.question.interfaces.QuestionListener
import com.baijiahulian.maodou.course.question.interfaces.QuestionThemeItem
import com.baijiahulian.maodou.course.question.interfaces.RecordOpusInterface
import com.baijiahulian.maodou.course.question.interfaces.UploadOpusInterface
import com.baijiahulian.maodou.course.question.v3.view.QReadOnSmallStageView
import com.baijiahulian.maodou.course.question.v3.view.QVideoReadPoemContainerView
import com.baijiahulian.maodou.course.question.view.BaseQuestionView
import com.baijiahulian.maodou.course.service.DynamicAudioEvent
import com.baijiahulian.maodou.course.service.MediaTaskService
import com.baijiahulian.maodou.course.resource.CourseManager
import com.baijiahulian.maodou.course.resource.CourseResource as CourseResourceV3
import com.baijiahulian.maodou.course.resource.Question
import com.baijiahulian.maodou.course.resource.Session
import com.baijiahulian.maodou.course.viewmodel.CourseViewModel
import com.baijiahulian.maodou.data.api.AuthBean
import com.baijiahulian.maodou.dialog.BtnOnClickListener
import com.baijiahulian.maodou.dialog.CommonStyleDialogFragment
import com.baijiahulian.maodou.dialog.StayAfterClassDialogFragment
import com.ixtavan.app.ReportConstants as ReportHelper
import com.baijiahulian.maodou.report.ReportManager
import com.baijiahulian.maodou.ui.BaseSessionActivity
import com.baijiahulian.maodou.ui.ResultActivity
import com.baijiahulian.maodou.ui.widgets.CommonDialog
import com.baijiahulian.maodou.ui.widgets.FixConstraintLayout
import com.baijiahulian.maodou.utils.IAnimListener as AnimListener
import com.baijiahulian.maodou.utils.AppGlobals2
import com.baijiahulian.maodou.utils.AudioPlayer
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import com.baijiahulian.maodou.utils.TimeFormatUtils
import com.baijiahulian.maodou.utils.VideoPlayUtils
import com.baijiahulian.maodou.viewmodel.CourseDataViewModel
import com.baijiahulian.tvmaodou.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.TimeBar
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.meituan.android.walle.WalleChannelReader
import com.umeng.umcrash.UMCrash
import kotlinx.android.synthetic.main.activity_session_layout.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import tv.newtv.ottsdk.NewtvSdk
import java.io.File
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask

/**
 * 环节Activity
 */
class SessionActivity : BaseSessionActivity<CourseDataViewModel>(), ISessionAction, IQuestionVideoAction,
    QuestionListener, WebViewBridgeListener {

    /**
     * MSG_SET_DURING is the message the audio timer posts and SessionHandler handles;
     * PICTURE_BOOK, PLAY_ONE_PLAY and REVIEW_CLASS are the type argument of loadWebView.
     */
    companion object {
        const val MSG_SET_DURING = 16
        private const val PICTURE_BOOK = 1
        private const val PLAY_ONE_PLAY = 2
        private const val REVIEW_CLASS = 3
        val TAG: String = "SessionActivity"

        /**
         * Reaches the activity only through a weak reference, so queued progress messages do not
         * keep a closed activity reachable; once the reference is cleared every message is
         * dropped. It is built with the no-argument Handler constructor in onCreate, so it runs on
         * the main thread, which lets the timer thread update views through it.
         */
        class SessionHandler(val weakReference: WeakReference<SessionActivity>) : Handler() {

            override fun handleMessage(msg: Message?) {
                if (weakReference.get() == null) {
                    return
                }
                // On each tick it reads the audio player's duration and position, each 0 when
                // there is no player, and hands them to setDuringTime, which moves the radio
                // progress bar and may end the session.
                if (msg != null && msg.what == MSG_SET_DURING) {
                    weakReference.get()?.let { activity ->
                        val duration = activity.audioPlayer?.duration ?: 0L
                        activity.setDuringTime(duration, activity.audioPlayer?.currentPosition ?: 0L)
                    }
                }
            }
        }
    }

    /**
     * Web bridge chosen by loadWebView: a picture-book bridge for type 6 sessions or a
     * play-one-play bridge for type 14; quitReport reads the picture-book page from it.
     */
    private var action: IPictureBook? = null
    private var activityId: Int = 0
    private var aliVideoId: String = ""
    private var allOver: Boolean = false
    /**
     * Position seen on the previous progress tick of a type 15 session, -1 before the first tick;
     * setDuringTime compares against it to spot a jump from the end back to the start.
     */
    private var audioCurrentTime: Long = -1L
    /**
     * ExoPlayer for audio-only (type 15) sessions: built once by initEarsPlayer, started by
     * startPlay, paused in onStop and released in onDestroy.
     */
    private var audioPlayer: SimpleExoPlayer? = null
    /**
     * Drives progress ticks every 500 ms; startTimer replaces it, and cancelTimer, onPause and the
     * end of the audio stop it.
     */
    private var audioTimer: Timer? = null
    val cameraViewModel: BaseCameraViewModel by lazy { ViewModelProvider(this).get(BaseCameraViewModel::class.java) }
    private var cardDialogDismissListener: DialogFragmentDismissListener? = null
    /**
     * Outcome of the NewTV program check. initPlayer recomputes it only on NewTV channels, so it
     * stays true elsewhere; when it is false the auth dialog is shown and the video source is not
     * set.
     */
    private var checkAuthResult = true
    /**
     * Back button of the layout. It is hidden once the video reaches state 2 and shown again at
     * the end, when the audio becomes ready, after a web session ends, and 2.5 s after set-up for
     * study types 2 and 5.
     */
    private var commonBack: View? = null
    private var courseId = 0
    private var courseSessionName: String? = ""

    //当前session和question信息
    private var currentQuestion: Question = Question()
    /**
     * Index of the shown question inside currentSession, -1 when none is chosen. next() adds one
     * before reading it, so -1 leads to question 0, and the seek listener sets it one below the
     * wanted question before calling next().
     */
    @Volatile
    private var currentQuestionPosition: Int = -1
    private var currentQuestionView: BaseQuestionView? = null
    private var currentSession: Session = Session()
    /**
     * Index into sessionList of the session being walked; next() and the preload promotion only
     * move it forward.
     */
    @Volatile
    private var currentSessionPosition: Int = 0
    private var endCount = -1

    //1 代表处于第一段音频引导 2 代表处于第二段音频引导
    private var guideAudioPlayState = 0
    /**
     * Guide audio URLs of a small-stage session, copied from the session body by
     * handleForSmallStage and kept so onResume can replay the guide from the stage
     * guideAudioPlayState records: 1 for the first audio, 2 for the second, 0 before either.
     */
    private var firstVoiceUrl = ""
    private var secondVoiceUrl = ""
    //是否有第一段音频
    private var isExitFirstVoiceUrl = false

    private var hasCloudExitAnimEndCalled = false
    /**
     * Set when next() walks past the last session; after that next() builds no view, and
     * needToPlay does not resume a jump session.
     */
    private var hasFinishedCourse = false
    /**
     * True once a video source or the ExoPlayer has been set up. Both initialisers return early
     * when it is set, and the result and study-report checks treat a session that never set one up
     * as already finished.
     */
    private var hasInitPlayer: Boolean = false
    private var hasShowSmallViewStage = false
    /**
     * Carries the single pending 8 s timeout of heartBeat, which clears it before posting; onPause
     * clears it and onResume re-arms it while isHearting is still set.
     */
    private val heartBeatHandler = Handler(Looper.getMainLooper())
    private var isHearting = false
    /**
     * Kind flags for picture-book (6), play-one-play (14) and review-class sessions. While any is
     * set, a finished question ends the activity instead of stepping on, and next() builds the
     * view with type -1.
     */
    private var isPictureBook = false
    private var isPlayOnePlay = false
    private var isReviewClass: Boolean = false
    /**
     * Start time in ms of the current buffering stall, -1 when not buffering; each stall's length
     * goes into lagInfos, which finish() reports once and clears.
     */
    private var lagDuring = -1L
    private var lagInfos = mutableListOf<Long>()
    private var loadErrorCommonDialog: CommonDialog? = null
    private var mainHandler: SessionHandler? = null
    private var opusId: Int = 0
    /**
     * Set when the video pauses (state 4), so the next start (state 3) is logged with code 2
     * instead of code 7.
     */
    private var playIsPause = false
    /**
     * Last playback state. The video player's states are stored as given, while ExoPlayer's ended
     * state 4 is stored as 6, so 6 means the media ended for either player; checkVideoFinished and
     * checkNeedToGoResult test for it.
     */
    private var playState: Int = -1
    /**
     * Creation time in ms, appended to every NewTV playback log of this activity so all of them
     * carry the same value.
     */
    private var playUUID = 0L

    //preload
    private var preloadQuestion: Question = Question()
    /**
     * Preload slot. It holds the question after the current one, in this session or the first of
     * the next, when its type is 107 or 108, with its view already in the container but invisible.
     * Both positions are -1 when the slot is empty, and next() promotes a filled slot before doing
     * anything else.
     */
    private var preloadQuestionPostion = -1
    private var preloadQuestionView: BaseQuestionView? = null
    private var preloadSession: Session = Session()
    private var preloadSessionPostion = -1

    /**
     * When true, needShowGuideView answers yes and the left and right keys no longer seek the
     * video.
     */
    private var questionNeedGuideFocus = false
    /**
     * Questions of a reading (type 4) session, copied once in next() and then filtered by
     * getNextQuestionV3.
     */
    private var readQuestionList: MutableList<Question> = mutableListOf()
    //来自sessionMain/数据恢复
    private var recoveryMode = 0
    private var resource: CourseResourceV3? = null
    /**
     * Root layout whose background the setRootViewBg methods replace.
     */
    private val rootView by lazy { findViewById<FixConstraintLayout>(R.id.fixSessionRootView) }

    /**
     * Key seeking: the step starts at seekLength and grows by seekCoefficient times itself on
     * every repeated key-down, which is ×2.2 per repeat. It is capped at maxSeekLength and goes
     * back to seekLength on key-up. From 500 the steps run 1100, 2420, then 5000 instead of 5324.
     */
    private val seekLength = 500.0
    private val seekCoefficient = 1.2
    private var tempSeekLength = seekLength
    private var maxSeekLength = 5000.0

    private var sessionId: Int = 0
    private var sessionList: List<Session> = emptyList()
    /**
     * Index of the course part inside courseModel.courseInfoList, taken from the intent; unlike
     * currentSessionPosition it indexes parts, not the sessions inside one part.
     */
    private var sessionPosition: Int = 0
    private var sessionShowIdList: ArrayList<Int> = arrayListOf()
    /**
     * Task of audioTimer; onPause cancels it.
     */
    var task: TimerTask? = null
    /**
     * Handed to each question view when it reports that it started.
     */
    private var themeList: MutableList<QuestionThemeItem<View>> = mutableListOf()
    /**
     * Reused video source; initPlayer sets its uri to the session's video URL.
     */
    private var urlSource: UrlSource = UrlSource()
    /**
     * Whether the install channel read in onCreate is a NewTV channel; it turns on the program
     * check in initPlayer.
     */
    private var useNewTv = false
    /**
     * The media being played: the https video URL or, for type 15, the local file path of the
     * resource. It is written into the stall report.
     */
    private var videoUrl = ""
    private var weekType = 0

    /**
     * Listener of the audio ExoPlayer, whose states are 1 idle, 2 buffering, 3 ready and 4 ended.
     * Ready in a type 15 session shows the pause icon and the back button and restarts the
     * progress timer. Ended hands over to earsEndOperation, which opens the result and closes.
     */
    private val eventListener = object : Player.EventListener {
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            FileLogger.e(TAG, "onPlayerStateChanged: $playbackState")
            playState = if (playbackState == 4) 6 else playbackState
            if (playbackState != 1 && playbackState != 2) {
                if (playbackState == 3) {
                    if (currentSession.sessionType == 15) {
                        radioStart.setImageResource(R.drawable.radio_pause)
                        commonBack?.visibility = View.VISIBLE
                        startTimer()
                    }
                } else if (playbackState == 4) {
                    earsEndOperation()
                }
            }
        }

        override fun onPlayerError(error: ExoPlaybackException) {
            FileLogger.e(TAG, "onPlayerError: ${error.type}")
        }
    }

    /**
     * Scrub handling of the audio progress bar, attached only for study types other than 2 and 5.
     * Playback pauses while scrubbing; on release the player seeks, the labels update at once
     * instead of on the next tick, and playback resumes.
     */
    private val timeBarListener = object : TimeBar.OnScrubListener {
        override fun onScrubStart(timeBar: TimeBar, position: Long) {
            audioPlayer?.playWhenReady = false
        }

        override fun onScrubStop(timeBar: TimeBar, position: Long, canceled: Boolean) {
            audioPlayer?.seekTo(position)
            setDuringTime(audioPlayer?.duration ?: 0L, position)
            audioPlayer?.playWhenReady = true
        }

        override fun onScrubMove(timeBar: TimeBar, position: Long) {
        }
    }

    /**
     * Seek handling of the video player. When seeking starts, the view is locked, a scrub-aware
     * question view is told and playback pauses. When it ends, playback resumes and the question
     * cursor moves to the question whose time anchor fits the new position.
     */
    private val onSeekListener = object : ControlView.OnSeekListener {
        override fun onProgressChanged(progress: Int) {
            FileLogger.i(TAG, "onProgressChanged:$progress")
            poemPlayer?.hideLock()
        }

        override fun onSeekEnd(position: Int) {
            FileLogger.i(TAG, "onSeekEnd:$position")
            runOnUiThread {
                startPlay()
            }
            // Time anchor of the shown question, taken from its regulation; -1 means it has none,
            // and then a seek leaves the question unchanged.
            val currentPostTime = RegulationParser.getPostTime(currentQuestionView?.getQuestionRegulation())
            if (currentPostTime == -1L) {
                return
            }
            val seekPosition = position.toLong()
            var index = 0
            // Forward seek: the first question whose anchor is at or after the new position is the
            // target, and the cursor is set one below it so next() lands on it. With anchors 1000,
            // 5000 and 9000 and a seek to 6000, the loop stops at index 2, sets the cursor to 1,
            // and next() shows index 2. If no anchor fits, the cursor stays and next() steps once.
            // In either case a filled preload slot is shown instead.
            if (seekPosition >= currentPostTime) {
                FileLogger.i(TAG, "向后 ==》 $position  currentPosition: $currentPostTime   current : $currentQuestionPosition")
                for (question in currentSession.questionList) {
                    val postTime = RegulationParser.getPostTimeByQuestion(question)
                    FileLogger.i(TAG, "value time : $postTime")
                    if (postTime != -1L && seekPosition <= postTime) {
                        index--
                        currentQuestionPosition = index
                        break
                    }
                    index++
                }
                next()
            } else {
                // Backward seek: each timed question owns the span from the previous timed
                // question's anchor (0 for the first) to its own. With anchors 1000, 5000 and
                // 9000, the cursor at 2 and a seek to 3000, the span 1000–5000 of index 1 matches,
                // the cursor becomes 0 and next() shows index 1. If the match is the shown
                // question, nothing moves.
                var lastPostTime = 0L
                var lastQuestionTime = 0L
                for (question in currentSession.questionList) {
                    val postTime = RegulationParser.getPostTimeByQuestion(question)
                    if (postTime != -1L) {
                        if (lastPostTime != 0L) {
                            lastQuestionTime = lastPostTime
                        }
                        if (lastQuestionTime > seekPosition || postTime < seekPosition) {
                            if (seekPosition > postTime) {
                                FileLogger.i(TAG, "向前 ==》 position$position > nextQ$postTime ")
                            }
                        } else {
                            FileLogger.i(
                                TAG,
                                "向前 ==》 nextQ: $postTime  lastQ: $lastQuestionTime  position: $position  currentPostTime:$currentPostTime   currentPosition:$currentQuestionPosition  index:$index"
                            )
                            if (currentQuestionPosition == index) {
                                break
                            }
                            if (currentQuestionPosition == -1 || currentQuestionPosition > index) {
                                currentQuestionPosition = index - 1
                                FileLogger.i(TAG, "onScrubStop : index = $index  current: $currentQuestionPosition")
                                next()
                            }
                        }
                        lastPostTime = postTime
                    }
                    index++
                }
            }
            // Runs after any next() above, so it reaches the view that is current now.
            if (currentQuestionView is IVideoScurbListener) {
                (currentQuestionView as IVideoScurbListener).onScrubStop(position)
            }
        }

        override fun onSeekStart(position: Int) {
            FileLogger.i(TAG, "onSeekStart:$position")
            poemPlayer?.showLock()
            if (currentQuestionView != null && currentQuestionView is IVideoScurbListener) {
                (currentQuestionView as IVideoScurbListener).onScrubStart(position)
            }
            stopPlay()
        }
    }

    override fun getViewModelFactory(): ViewModelProvider.Factory {
        return ViewModelFactoryHolder.provideFactory()
    }

    override fun getLayout(): Int {
        return R.layout.activity_session_layout
    }

    /**
     * Start-up order matters: the handler exists before anything can post to it, and
     * initIntentData fills sessionList before next() picks the first question. When initIntentData
     * calls finish(), onCreate still runs to the end, and next() returns at once on the empty
     * sessionList.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainHandler = SessionHandler(WeakReference(this))
        playUUID = System.currentTimeMillis()
        // Channel name read from the package; a missing one counts as empty.
        val channelName = WalleChannelReader.getChannel(MainApplication.instance) ?: ""
        useNewTv = ChannelCodes.isNewTvChannel(channelName)
        initView()
        initIntentData()
        initThemeData()
        next()
        magicStoneNumber.text = "${AppGlobals2.magicStoneNumber}"

        // The entry transition plays only on a normal start (recoveryMode 0) and not for a study
        // report (type 7). It is posted to the container and skipped if the activity is closing by
        // the time it runs.
        if (currentSession.sessionType != 7 && recoveryMode == 0) {
            questionContainer?.post {
                if (!isFinishing && !isDestroyed) {
                    showLottieTransition()
                }
            }
        }

        // Recovery mode 2 skips the entry animation, so the question view gets both animation-end
        // callbacks at once.
        if (recoveryMode == 2) {
            currentQuestionView?.cloudEnterAnimEnd()
            currentQuestionView?.cloudExitAnimEnd()
        }
        currentQuestionView?.onActivityCreate(lifecycleScope)
        reportEnter()
    }

    /**
     * Reports entering the segment to two channels. course is the global course title cut before
     * its first "_" plus the session name, and segment is the name of the course part at
     * sessionPosition, or empty when there is no resource.
     */
    private fun reportEnter() {
        val map = HashMap<String, String>()
        map["course"] = AppGlobals2.courseTitle.substringBefore("_") + courseSessionName
        map["segment"] = resource?.courseModel?.courseInfoList?.get(sessionPosition)?.sessionName ?: ""
        ReportHelper.report("enter_segment", ReportHelper.buildParams(map))
        ReportUtils.reportWithSelfServer("second_course_finish_popup", "enter_session_page", map)
    }

    /**
     * Re-arms the heartbeat timeout that onPause cleared. For a small-stage session whose question
     * has not started, the guide replays from where it stopped. Stage 1 restarts from the top.
     * Stage 2 rewinds the video to 0 and clears isExitFirstVoiceUrl, so the jump-in animation
     * plays again before the second audio. Right after onCreate the stage is 0 and nothing
     * replays.
     */
    override fun onResume() {
        super.onResume()
        currentQuestionView?.onActivityResume()
        if (isHearting) {
            heartBeat(isHearting)
        }

        if (currentSession.sessionType == 18) {
            val questionView = currentQuestionView
            if (questionView is QReadOnSmallStageView) {
                //显示过了
                if (questionView.isStartQuestion()) {
                    FileLogger.i(TAG, "已经showView")
                } else {
                    //按钮切后台.再切回来
                    if (guideAudioPlayState == 1) {
                        FileLogger.i(TAG, "第1段引导音频")
                        playFirstVoiceAndLottie(firstVoiceUrl, secondVoiceUrl)
                    }

                    if (guideAudioPlayState == 2) {
                        FileLogger.i(TAG, "第2段引导音频")
                        poemPlayer?.seekTo(0)
                        isExitFirstVoiceUrl = false
                        playSecondVoiceAndLottie(firstVoiceUrl, secondVoiceUrl)
                    }
                }
            }
        }
    }

    /**
     * Asked by the base activity on focus changes; the answer is whatever a question view or
     * next() last set.
     */
    override fun needShowGuideView(oldFocus: View?, newFocus: View?): Boolean {
        FileLogger.i("BaseActivity", "needShowGuideView $questionNeedGuideFocus")
        return questionNeedGuideFocus
    }

    private fun setQuestionNeedGuideFocus(needFocus: Boolean) {
        FileLogger.i(TAG, "setQuestionNeedGuideFocus $needFocus")
        this.questionNeedGuideFocus = needFocus
    }

    /**
     * Runs after the base finish and reports stalls only when some were recorded. It sends a
     * custom crash log with the URL, network type, connection flag, count and list. It also sends
     * a statistics event whose condition is "完成环节" when allOver is set and "退出环节" otherwise. The
     * list is then cleared, so a second finish() sends nothing.
     */
    override fun finish() {
        super.finish()
        if (lagInfos.isNotEmpty()) {
            UMCrash.generateCustomLog(
                "video_lag",
                "${videoUrl}_${NetworkUtil.getNetworkTypeName(MainApplication.instance)}_${NetworkUtil.isConnected()}_${lagInfos.size}_${lagInfos}"
            )
            val map = HashMap<String, String>()
            map["course"] = AppGlobals2.courseTitle.substringBefore("_")
            map["segment"] = courseSessionName ?: ""
            map["condition"] = if (allOver) "完成环节" else "退出环节"
            map["times"] = lagInfos.size.toString()
            map["time"] = lagInfos.toString()
            StatReporter.report("video_not_smooth_statistics", StatReporter.buildParams(map))
            lagInfos.clear()
        }
    }

    /**
     * Plays only the right-answer click sound; the rect is logged and not otherwise used, and the
     * listener's end fires when the sound completes.
     */
    override fun selectRightPlayLottie(position: Rect, listener: LottiePlayListener?) {
        FileLogger.i(TAG, "positionRect:$position")
        AudioPlayer.play("tone_click_right_character.mp3", 1)
        AudioPlayer.player?.setOnCompletionListener {
            listener?.onAnimationEnd()
        }
    }

    override fun onRestart() {
        super.onRestart()
        currentQuestionView?.onActivityRestart()
    }

    /**
     * EventBus registration follows onStart and onStop, so web-view end, game exit and video
     * events arrive only while the activity is started.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
        currentQuestionView?.onActivityStart()
    }

    /**
     * Stops the audio progress timer and the heartbeat timeout, which onResume re-arms. For
     * small-stage sessions it also stops the guide audio, which onResume replays.
     */
    override fun onPause() {
        super.onPause()
        task?.cancel()
        cancelTimer()
        task = null
        currentQuestionView?.onActivityPause()
        heartBeatHandler.removeCallbacksAndMessages(null)
        if (currentSession.sessionType == 18) {
            AudioPlayer.stop()
        }
    }

    /**
     * Pauses both players: the video view gets onStop and the audio player stops playing when
     * ready.
     */
    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
        currentQuestionView?.onActivityStop()
        poemPlayer?.onStop()
        audioPlayer?.playWhenReady = false
    }

    /**
     * Queued progress messages are removed before the handler is dropped, so a late timer tick
     * posts nothing. The players, web view, Lottie cache and any showing error dialog are released
     * here.
     */
    override fun onDestroy() {
        super.onDestroy()
        mainHandler?.removeCallbacksAndMessages(null)
        currentQuestionView?.onActivityDestroy()
        poemPlayer?.onDestroy()
        audioPlayer?.release()
        sessionWebView?.destroy()
        com.airbnb.lottie.LottieCompositionFactory.clearCache(this)
        if (loadErrorCommonDialog != null && loadErrorCommonDialog!!.isShowing) {
            loadErrorCommonDialog?.dismiss()
            loadErrorCommonDialog = null
        }
        mainHandler = null
    }

    /**
     * Ends the current question. On the normal path next() steps on; the anchor of the finished
     * question is read first, so needToPlay can compare it with the new one. In recovery mode 1
     * and in picture-book, play-one-play and review-class sessions, the result screen opens and
     * the activity closes.
     */
    override fun onQuestionFinished(qId: Int, qType: Int, star: Int, data: Any?) {
        FileLogger.i(TAG, "showNextQuestion() called")

        hideGudieFocusView()

        val postTime = RegulationParser.getPostTime(currentQuestionView?.getQuestionRegulation())
        resetTipsTimer()
        if (recoveryMode != 1 && !isPictureBook && !isPlayOnePlay && !isReviewClass) {
            // A video read-poem session (type 13) has one container question, so the cursor is
            // pushed to the end of the list to leave the session on the next step. Until the media
            // task has marked this course's video finished, a loading view shows and the step
            // waits; onVideoDynamicFinished calls next() once the container reports its video
            // finished.
            if (currentSession.sessionType == 13) {
                currentQuestionPosition = currentSession.questionList.size
                if (!checkVideoReadPoemFinished()) {
                    showLoadingView(true, R.string.video_read_poem_working)
                    return
                }
                FileLogger.i(TAG, "checkVideoReadPoemFinishe already finish")
            }
            next()

            // When the new question has a different anchor, guide focus is cleared and the video
            // resumes; needToPlay lists the cases that keep it paused.
            if (needToPlay(postTime)) {
                setQuestionNeedGuideFocus(false)
                runOnUiThread {
                    poemPlayer?.start()
                }
            }
            return
        }
        goToResult()
        finish()
    }

    /**
     * EventBus subscriber for finished dynamic audio. In a type 13 session with the read-poem
     * container shown, it steps on as soon as the container reports its video finished. The work
     * is moved to the UI thread because next() replaces views.
     */
    @Subscribe
    fun onVideoDynamicFinished(event: DynamicAudioEvent) {
        FileLogger.i(TAG, "onVideoDynamicFinished $event ${currentSession.sessionType}")
        runOnUiThread {
            if (currentSession.sessionType == 13 && currentQuestionView is QVideoReadPoemContainerView) {
                if ((currentQuestionView as QVideoReadPoemContainerView).checkVideoFinished()) {
                    next()
                }
            }
        }
    }

    /**
     * Receives the same event type as onVideoDynamicFinished, so EventBus delivers each such event
     * to both; this one only logs.
     */
    @Subscribe
    fun onVideoMixFinished(event: DynamicAudioEvent) {
        FileLogger.i(TAG, "onVideoMixFinished $event ${currentSession.sessionType}")
    }

    /**
     * Consumes the media task's finished flag for this course: true once, after which the flag is
     * back to false. A missing or false entry gives false.
     */
    private fun checkVideoReadPoemFinished(): Boolean {
        FileLogger.i(TAG, "checkVideoReadPoemFinishe ${MediaTaskService.videoFinishedMap[courseId]}")
        if (MediaTaskService.videoFinishedMap[courseId] != null && MediaTaskService.videoFinishedMap[courseId] == true) {
            MediaTaskService.videoFinishedMap[courseId] = false
            return true
        }
        return false
    }

    /**
     * Decides whether the video resumes after a step. It stays paused when both questions share
     * the same anchor and a question is selected, when neither has an anchor, when it is already
     * playing, for a jump session once the course has finished, and always in type 13 sessions. An
     * old anchor of 5000, a new one of 9000, a type 3 session and a paused video give true.
     */
    private fun needToPlay(oldPostTime: Long): Boolean {
        val postTime = RegulationParser.getPostTime(currentQuestionView?.getQuestionRegulation())
        if (oldPostTime != -1L && postTime != -1L && oldPostTime == postTime && currentQuestionPosition != -1) {
            return false
        }

        if (oldPostTime == -1L && postTime == -1L) {
            return false
        }

        if (poemPlayer.isPlaying) {
            return false
        }

        if (currentSession.sessionBody.isJump == 1 && hasFinishedCourse) {
            return false
        }

        return currentSession.sessionType != 13
    }

    /**
     * Gives a starting question view the theme list.
     */
    override fun onQuestionStart() {
        currentQuestionView?.useTheme(themeList)
    }

    /**
     * Passes the score to the base report. For a small-stage question it also starts mixing the
     * recording into the session's video.
     */
    override fun questionReport(
        sessionId: Int,
        uid: String,
        questionId: Int,
        qTypeId: Int,
        stoneVal: Int,
        voiceResult: String,
        voiceUrl: String,
        requestId: String,
        score: Int,
        learnDuration: Long
    ) {
        FileLogger.i(TAG, "questionReport score:$score voiceUrl:$voiceUrl")
        report(sessionId, uid, questionId, qTypeId, stoneVal, voiceResult, voiceUrl, requestId, score, learnDuration)
        if (currentQuestionView is QReadOnSmallStageView) {
            FileLogger.i(TAG, "当前题目是小舞台跟读 进行视频合成")
            startMixTaskForSmallStage()
        }
    }

    @Synchronized
    private fun next() {
        if (sessionList.isEmpty()) {
            FileLogger.i(TAG, "next: sessionList.isEmpty")
            return
        }
        FileLogger.i(
            TAG,
            "next -> s:$currentSessionPosition  q: $currentQuestionPosition  session list size:${sessionList.size}"
        )
        // Promotes the preloaded view. The old view goes, the player is set up if needed, the
        // preload becomes current, and the slot is refilled without starting its load. The view is
        // already in the container, so no view creation, add or refresh follows.
        if (preloadQuestionPostion != -1 && preloadSessionPostion != -1 && preloadQuestionView != null) {
            removeQuestionView()
            initPlayer()
            usePreloadQuestion()
            preload(false)
            return
        }
        // Stays true unless the step lands on a later question of the same session.
        var changedSession = true
        // 没有题目、只播放视频或音频的环节
        var isMediaSession = false
        // A review class has no questions: session and question are blank, and its web content
        // loads in cloudExitAnimEnd.
        if (courseViewModel.sessionType == CourseViewModel.REVIEW_CLASS) {
            FileLogger.i(TAG, "走复习课逻辑")
            currentQuestion = Question()
            currentSession = Session()
            currentQuestionPosition = -1
            isReviewClass = true
        } else {
            var index = 0
            // index follows the loop position, so sessions before currentSessionPosition are only
            // logged. After a session is skipped or used up, the cursor moves one on, and the next
            // pass of the same loop handles the new current session.
            loop@ for (session in sessionList) {
                if (index < currentSessionPosition) {
                    FileLogger.i(TAG, "not current session : $index")
                } else {
                    FileLogger.i(TAG, "current session type : ${session.sessionType}")
                    // Returns true when any session in sessionList has type 7, whatever its
                    // position; that session then becomes current and the study report opens at
                    // once.
                    if (checkNeedToGoStudyReport(false)) {
                        currentSession = session
                        goToStudyReport()
                        return
                    }
                    // Checks currentSession, which at this point still holds the session of the
                    // previous step (a blank Session on the first), and copies its questions when
                    // the list is still empty.
                    if (currentSession.sessionType == 4 && readQuestionList.isEmpty()) {
                        readQuestionList.addAll(currentSession.questionList)
                    }
                    currentQuestionPosition++
                    val questionList = session.questionList
                    // A session without questions is kept only when it is a picture book (6),
                    // play-one-play (14) or audio (15) session, or has an https video; it becomes
                    // current with the cursor at -1. Any other such session is skipped, and
                    // walking past the last one marks the course finished.
                    if (questionList.isEmpty()) {
                        if (session.sessionType == 6) {
                            currentQuestion = Question()
                            currentSession = session
                            currentQuestionPosition = -1
                            isPictureBook = true
                            setQuestionNeedGuideFocus(false)
                            break@loop
                        }
                        if (session.sessionType == 14) {
                            currentQuestion = Question()
                            currentSession = session
                            currentQuestionPosition = -1
                            isPlayOnePlay = true
                            setQuestionNeedGuideFocus(false)
                            break@loop
                        }
                        if (session.sessionType == 15) {
                            FileLogger.i(TAG, "questionList is empty but session is ears-> s:$currentSessionPosition  q: $currentQuestionPosition")
                            currentQuestion = Question()
                            currentSession = session
                            currentQuestionPosition = -1
                            setQuestionNeedGuideFocus(false)
                            isMediaSession = true
                            break@loop
                        }
                        // Only an https URL counts as a playable video, the same test initPlayer
                        // applies.
                        if (session.sessionBody.sessionVideoUrl.isNotEmpty()) {
                            val lowerVideoUrl = session.sessionBody.sessionVideoUrl.toLowerCase()
                            if (lowerVideoUrl.startsWith("https://")) {
                                FileLogger.i(TAG, "questionList is empty but session have a video-> s:$currentSessionPosition  q: $currentQuestionPosition")
                                currentQuestion = Question()
                                currentSession = session
                                currentQuestionPosition = -1
                                isMediaSession = true
                                break@loop
                            }
                        }
                        currentSessionPosition++
                        currentQuestionPosition = -1
                        FileLogger.i(TAG, "questionList is empty -> s:$currentSessionPosition  q: $currentQuestionPosition")
                        if (currentSessionPosition >= sessionList.size) {
                            hasFinishedCourse = true
                            FileLogger.i(TAG, "questionList is empty and session is over-> s:$currentSessionPosition  q: $currentQuestionPosition")
                        }
                    } else {
                        FileLogger.i(TAG, "question list size -> s:${questionList.size}  q: $currentQuestionPosition")
                        isPictureBook = false
                        // In range, so this question is the target. changedSession turns false
                        // only for an index above 0, because index 0 means the session was just
                        // entered.
                        if (currentQuestionPosition < questionList.size) {
                            if (currentQuestionPosition != 0) {
                                FileLogger.i(TAG, "not change session -> s:$currentSessionPosition  q: $currentQuestionPosition")
                                changedSession = false
                            }
                            currentSession = session
                            currentQuestion = currentSession.questionList[currentQuestionPosition]
                            FileLogger.i(TAG, "next ok -> s:$currentSessionPosition  q: $currentQuestionPosition")
                            break@loop
                        }
                        // The session is used up. Before the last session the loop moves on. At
                        // the last one the course is finished and the exit is chosen in order: the
                        // result screen when checkNeedToGoResult agrees; then the next part's
                        // study report when the video ended or never existed; then finish() when
                        // the video is done. If the video still plays, none of these applies and
                        // the step ends; the player's state 6 handler routes on later.
                        currentQuestionPosition = -1
                        if (currentSessionPosition < sessionList.size - 1) {
                            currentSessionPosition++
                        } else {
                            hasFinishedCourse = true
                            removeQuestionView()
                            FileLogger.i(TAG, "question and session all over -> s:$currentSessionPosition  q: $currentQuestionPosition")
                            if (checkNeedToGoResult()) {
                                FileLogger.i(TAG, "go to result -> s:$currentSessionPosition  q: $currentQuestionPosition")
                                goToResult()
                                finish()
                                return
                            }
                            // The argument is true when no player was set up or the media ended;
                            // then sessionList is switched to the next course part's sessions
                            // before the type 7 search.
                            if (checkNeedToGoStudyReport(!hasInitPlayer || playState == 6)) {
                                FileLogger.i(TAG, "go to checkNeedToGoStudyReport -> s:$currentSessionPosition  q: $currentQuestionPosition")
                                goToStudyReport()
                                return
                            }
                            if (checkVideoFinished()) {
                                finish()
                            }
                        }
                        FileLogger.i(TAG, "question over -> s:$currentSessionPosition  q: $currentQuestionPosition")
                    }
                }
                index++
            }
        }
        // After the loop the old view leaves and the web view hides; a finished course stops here
        // with no new view.
        removeQuestionView()
        resetWebView()
        if (hasFinishedCourse) {
            FileLogger.i(TAG, "current session is over")
            return
        }
        // Build order: a type 13 session swaps in its local container question first, then the
        // view is made. The type argument is 0 for question sessions and -1 for media, review,
        // picture-book and play-one-play sessions. Player set-up follows, the preload check is
        // posted to run after this call, and the view is added. refreshUI is skipped here only for
        // the first question of the first session.
        createLocalQuestionAndSession()
        createQuestionView(
            changedSession,
            if (!isMediaSession && !isReviewClass && !isPictureBook && !isPlayOnePlay) 0 else -1
        )
        initPlayer()
        initEarsPlayer()
        preload(true)
        addQuestionViewNow()
        if (currentQuestionPosition != 0 || currentSessionPosition != 0) {
            refreshUI()
        }
    }

    /**
     * A video read-poem session (type 13) is shown through one local container question, whatever
     * its real questions are, and its opus id is fetched in the background.
     */
    private fun createLocalQuestionAndSession() {
        if (currentSession.sessionType == 13) {
            currentQuestion = Question()
            currentQuestion.qId = -5
            // The factory makes a question's view by its type: -5 is the container's
            currentQuestion.qTypeId = -5
            getOpusId()
        }
    }

    /**
     * Posted to the main looper, so it runs after the current step has added its view. When the
     * check fills the slot, the view is created and added hidden. autoLoad decides whether it
     * starts loading now: it is true on a normal step and false when the slot was just promoted.
     */
    private fun preload(autoLoad: Boolean) {
        Handler(Looper.getMainLooper()).post {
            FileLogger.i(TAG, "session activity preload")
            if (checkNeedToPreload()) {
                createPreloadQuestionView()
                addPreloadQuestionView()
                if (autoLoad) {
                    preloadQuestionView?.preload()
                }
            }
            FileLogger.i(TAG, "session activity preload end")
        }
    }

    /**
     * Makes the preloaded view current. addQuestionView skips views that already have a parent, so
     * onAdd is called here with the question's anchor, or 0 when it has none. Clearing the
     * positions empties the slot for the next step.
     */
    private fun usePreloadQuestion() {
        currentQuestionView = preloadQuestionView
        currentQuestionPosition = preloadQuestionPostion
        currentSessionPosition = preloadSessionPostion
        val postTime = RegulationParser.getPostTimeByQuestion(preloadQuestion)
        currentQuestionView?.onAdd(currentQuestionPosition, currentSessionPosition, if (postTime == -1L) 0L else postTime)
        currentSession = preloadSession
        currentQuestion = preloadQuestion
        preloadQuestionView = null
        preloadQuestionPostion = -1
        preloadSessionPostion = -1
    }

    /**
     * Looks one question ahead: the next index in this session, or index 0 of the next session
     * when this one is used up. Only types 107 and 108 are preloaded, and a true answer also fills
     * the slot. With 3 questions and the cursor at 2, the check moves to the next session's first
     * question.
     */
    private fun checkNeedToPreload(): Boolean {
        val nextQuestionPosition = currentQuestionPosition + 1
        if (nextQuestionPosition < currentSession.questionList.size) {
            val nextQuestion = currentSession.questionList[nextQuestionPosition]
            if (nextQuestion.qTypeId == 108 || nextQuestion.qTypeId == 107) {
                preloadQuestionPostion = nextQuestionPosition
                preloadSessionPostion = currentSessionPosition
                preloadSession = currentSession
                preloadQuestion = nextQuestion
                FileLogger.i(TAG, "check need to preload")
                return true
            }
        } else {
            val nextSessionPosition = currentSessionPosition + 1
            if (nextSessionPosition < sessionList.size) {
                val nextSession = sessionList[nextSessionPosition]
                if (nextSession.questionList.isNotEmpty()) {
                    val nextQuestion = nextSession.questionList[0]
                    if (nextQuestion.qTypeId == 108 || nextQuestion.qTypeId == 107) {
                        preloadQuestionPostion = 0
                        preloadSessionPostion = nextSessionPosition
                        preloadSession = nextSession
                        preloadQuestion = nextQuestion
                        FileLogger.i(TAG, "check need to preload with change session")
                        return true
                    }
                }
            }
        }
        FileLogger.i(TAG, "check don't need to preload")
        return false
    }

    /**
     * Builds the preloaded view from sessionList at the slot's positions, hidden and wired to the
     * same listeners as a current view.
     */
    private fun createPreloadQuestionView() {
        FileLogger.i(TAG, "createPreloadQuestionView -> s:$preloadSessionPostion  q: $preloadQuestionPostion")
        preloadQuestionView = QuestionFactroyJava.getInstance().getBaseQuestionView(
            this@SessionActivity,
            preloadQuestion.qId,
            preloadQuestion.qTypeId
        )

        preloadQuestionView?.visibility = View.INVISIBLE
        preloadQuestionView?.setIntent(intent)
        preloadQuestionView?.setQuestionListener(this)
        preloadQuestionView?.setVideoActionListener(this)
        preloadQuestionView?.setSessionAndQuestionV3(
            sessionList[preloadSessionPostion],
            sessionList[preloadSessionPostion].questionList[preloadQuestionPostion]
        )
    }

    /**
     * Adds it only when it has no parent, so a repeated call does not add it twice.
     */
    private fun addPreloadQuestionView() {
        if (preloadQuestionView?.parent == null) {
            FileLogger.i(TAG, "addPreloadQuestionView -> s:$preloadSessionPostion  q: $preloadQuestionPostion")
            questionContainer.addView(this@SessionActivity.preloadQuestionView)
        }
    }

    /**
     * The shown question's anchor becomes the onAdd delay; addQuestionView turns -1 into 0.
     */
    private fun addQuestionViewNow() {
        addQuestionView(RegulationParser.getPostTime(currentQuestionView?.getQuestionRegulation()))
    }

    /**
     * Shows the progress dots of a reading session (type 4) in normal mode, and the radio layout
     * of an audio session (type 15) in place of the cover.
     */
    private fun refreshUI() {
        FileLogger.i(TAG, "refresh ui ${currentSession.sessionType}  mode : $recoveryMode")
        if (currentSession.sessionType == 4 && recoveryMode == 0) {
            poemQuestionProgress.visibility = View.VISIBLE
            poemQuestionProgress.setTotalCount(currentSession.questionList.size)
            poemQuestionProgress.setCurrentIndex(currentQuestionPosition)
        }

        if (currentSession.sessionType == 15) {
            sessionRadioLayout.visibility = View.VISIBLE
            coverView.visibility = View.GONE
        }
    }

    /**
     * Adds the current view once; a view that already has a parent is left alone. The view gets a
     * transparent background and onAdd with both positions and the delay, with -1 turned into 0.
     */
    override fun addQuestionView(delay: Long) {
        if (currentQuestionView?.parent == null) {
            FileLogger.i(TAG, "addQuestionView -> s:$currentSessionPosition  q: $currentQuestionPosition")
            currentQuestionView?.setBackgroundColor(0)
            questionContainer?.addView(currentQuestionView)
            currentQuestionView?.onAdd(currentQuestionPosition, currentSessionPosition, if (delay == -1L) 0L else delay)
        }
    }

    /**
     * Detaches the listener, releases and removes the current view. The field keeps pointing at
     * that view until the next one replaces it, so lifecycle calls in between still reach it.
     */
    override fun removeQuestionView() {
        FileLogger.i(TAG, "removeQuestionView -> s:$currentSessionPosition  q: $currentQuestionPosition")
        endCount++
        currentQuestionView?.removeQuestionListener()
        currentQuestionView?.releaseQuestion()
        currentQuestionView?.let {
            questionContainer?.removeView(it)
        }
        currentQuestionView?.onRemoved()
    }

    /**
     * Asks the factory for a view by question id and type. A forceToCreateType of -1 passes -1 as
     * the type; any other value passes the question's own type, so the 0 that next() uses means
     * the question's type.
     */
    override fun createQuestionView(changedSession: Boolean, forceToCreateType: Int) {
        FileLogger.i(TAG, "createQuestionView $changedSession")
        FileLogger.i(TAG, "createQuestionView -> s:$currentSessionPosition  q: $currentQuestionPosition")
        currentQuestionView = QuestionFactroyJava.getInstance().getBaseQuestionView(
            this,
            currentQuestion.qId,
            if (forceToCreateType != -1) currentQuestion.qTypeId else forceToCreateType
        )
        currentQuestionView?.setIntent(intent)
        currentQuestionView?.setQuestionListener(this)
        currentQuestionView?.setVideoActionListener(this)
        //添加问题的时候需要设置当前环节和环节下的问题的信息
        currentQuestionView?.setSessionAndQuestionV3(currentSession, currentQuestion)
    }

    /**
     * Fetches the opus id of the current session in the background and stores it on both the
     * session and opusId, which the video and small-stage result routes pass on. An error is only
     * logged and leaves opusId as it was, 0 at start.
     */
    private fun getOpusId() {
        FileLogger.i(TAG, "getOpusId")
        val disposable = RxUtil.applySchedulers(
            (mViewModel as CourseDataViewModel).getOpusId(0, courseId, currentSession.sessionId)
        ).subscribe({
            FileLogger.i(TAG, "getOpusId finish : $it")
            currentSession.opusId = it.opusId
            opusId = it.opusId
        }, {
            FileLogger.e(TAG, "getOpusId error : ${it.message}")
        }, {})
        RxUtil.addTo(disposable, compositeDisposable)
    }

    /**
     * Rewards a finished question: 0 errors give 3 stones, 1 error gives 2, and anything else
     * gives 1. needChangeMagicStoneLottie picks the read-poem animation and sound. The score is
     * reported, the sound plays and the stone animation runs. Its end, or a failure to start it,
     * calls goneWhenMagicLottieFinished, which finishes the question.
     */
    override fun showMagicStoneLottie(
        selectErrorNumber: Int,
        voiceResult: String,
        voiceUrl: String,
        requestId: String,
        score: Int,
        learnDuration: Long,
        needChangeMagicStoneLottie: Boolean
    ) {
        FileLogger.i(TAG, "showMagicStoneLottie() called needChangeMagicStoneLottie:$needChangeMagicStoneLottie")

        val image: String
        val sound: String
        val stoneVal: Int
        if (selectErrorNumber == 0) {
            if (needChangeMagicStoneLottie) {
                image = "star/three_read_poem"
                sound = "tone_excellent_read_poem.mp3"
            } else {
                image = "star/three"
                sound = "tone_excellent.mp3"
            }
            magicStoneAdd.setImageResource(R.drawable.magic_add_three)
            stoneVal = 3
        } else if (selectErrorNumber == 1) {
            if (needChangeMagicStoneLottie) {
                image = "star/two_read_poem"
                sound = "tone_brilliant_read_poem.mp3"
            } else {
                image = "star/two"
                sound = "tone_brilliant.mp3"
            }
            magicStoneAdd.setImageResource(R.drawable.magic_add_two)
            stoneVal = 2
        } else {
            // Two errors, or a negative count, land here: the "star/one" animation and 1 stone.
            if (needChangeMagicStoneLottie) {
                image = "star/one_read_poem"
                sound = "tone_keep_trying_read_poem.mp3"
            } else {
                image = "star/one"
                sound = "tone_keep_trying.mp3"
            }
            magicStoneAdd.setImageResource(R.drawable.magic_add_one)
            stoneVal = 1
        }
        val curQuestion = currentQuestion
        report(
            currentSession.sessionId,
            AuthManager.getInstance().getUserId(),
            curQuestion.qId,
            curQuestion.qTypeId,
            stoneVal,
            voiceResult,
            voiceUrl,
            requestId,
            score,
            learnDuration
        )
        AudioPlayer.play(sound, 1)
        if (magicStoneBg.visibility != View.VISIBLE) {
            magicStoneBg.visibility = View.VISIBLE
        }

        if (magicStoneView.visibility != View.VISIBLE) {
            magicStoneView.visibility = View.VISIBLE
        }

        FileLogger.i(TAG, "android 8 以上版本,播放Lottie")
        magicStoneView.repeatCount = 0
        magicStoneView.setImageAssetsFolder("$image/images")
        magicStoneView.setAnimation("$image/data.json")
        // The stone view serves every question of the session: the listener of the one before goes,
        // else its end would finish this question a second time and skip the next
        magicStoneView.removeAllAnimatorListeners()
        magicStoneView.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {
            }

            override fun onAnimationEnd(animation: Animator?) {
                goneWhenMagicLottieFinished()
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationStart(animation: Animator?) {
            }
        })
        try {
            magicStoneView?.let {
                UiUtil.startAnimation(it, magicStoneView)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            goneWhenMagicLottieFinished()
        }
    }

    /**
     * Hides the reward overlay, gives the video controls back and runs the question view's exit
     * animation. When that ends, the view hides and onQuestionFinished steps on.
     */
    private fun goneWhenMagicLottieFinished() {
        FileLogger.i(TAG, "doGoneWhenMagicLottieFinished")
        //播完lottie动画隐藏一系列东西
        magicStoneBg.visibility = View.GONE
        magicStoneView.visibility = View.GONE
        magicStoneAdd.visibility = View.GONE
        magicStoneLimit.visibility = View.GONE
        poemPlayer?.setUseController(true)

        currentQuestionView?.transferAnim(false, object : AnimListener {
            override fun onAnimEnd() {
                currentQuestionView?.visibility = View.GONE
                onQuestionFinished(currentQuestion.qId, currentQuestion.qTypeId, 0, null)
            }

            override fun onAnimStart() {
            }
        })
    }

    /**
     * Window position and size of the stone counter, as [x, y, width, height].
     */
    override fun getMagicNumPosition(): MutableList<Int> {
        val position = IntArray(2)
        magicStoneNumber.getLocationInWindow(position)
        val list = mutableListOf<Int>()
        list.add(position[0])
        list.add(position[1])
        list.add(magicStoneNumber.width)
        list.add(magicStoneNumber.height)
        return list
    }

    /**
     * Same effect as setQuestionNeedGuideFocus, without the log.
     */
    override fun questionNeedGuideFocus(need: Boolean) {
        questionNeedGuideFocus = need
    }

    override fun resetFocusGuideView(focus: View) {
        FileLogger.i("BaseActivity", "resetFocusGuideView")
        resetGuideFocusView(focus)
    }

    /**
     * Shows or hides the stone counter and icon; the cover view is made visible either way.
     */
    override fun initViewGone(isGone: Boolean) {
        FileLogger.i(TAG, "initViewGone: 开始")
        if (isGone) {
            magicStoneNumber?.visibility = View.GONE
            magicStoneImageView.visibility = View.GONE
            FileLogger.i(TAG, "initViewGone: isGone=true")
        } else {
            magicStoneNumber?.visibility = View.VISIBLE
            magicStoneImageView.visibility = View.VISIBLE
            FileLogger.i(TAG, "initViewGone: isGone=false")
        }
        coverView?.visibility = View.VISIBLE
        FileLogger.i(TAG, "initViewGone: 结束")
    }

    override fun getRecoveryMode(): Int {
        return recoveryMode
    }

    /**
     * Returns a blank question whatever the id.
     */
    override fun getNextQuestion(id: Int): com.baijiahulian.maodou.course.resource.Question {
        return com.baijiahulian.maodou.course.resource.Question()
    }

    /**
     * Permanently drops from readQuestionList every question whose type is not 109 or 114, then
     * returns the question after id. For ids a (109), b (101) and c (114) and id a, the list
     * shrinks to a, c and c is returned. The last id or an unknown one gives a blank Question.
     */
    override fun getNextQuestionV3(id: Int): Question {
        // 只保留有主题的题目
        val iterator = readQuestionList.iterator()
        while (iterator.hasNext()) {
            val question = iterator.next()
            if (question.qTypeId == 109 || question.qTypeId == 114) {
                continue
            }
            iterator.remove()
        }
        var found = false
        for (question in readQuestionList) {
            if (found) {
                return question
            }
            if (question.qId == id) {
                found = true
            }
        }
        return Question()
    }

    /**
     * Hides the stone counter and plays the transition for the session type of the course view
     * model.
     */
    private fun showLottieTransition() {
        FileLogger.i(TAG, "showLottieTransition sessionId: $sessionPosition")
        FileLogger.i(TAG, "showLottieTransition 空: ${currentQuestionView == null}")
        initViewGone(true)
        showLottieTransition(courseViewModel.sessionType)
    }

    override fun uploadFile(file: File) {
        upload(file)
    }

    /**
     * Uploads the recording with the current session and question ids. Success passes the server's
     * request id to the callback, and failure calls onFailed.
     */
    override fun uploadOpus(
        opusFile: File,
        videoDuration: String,
        starVal: Int,
        evaluateRequestId: String,
        uploadInterface: UploadOpusInterface?,
        externData: String?,
        errorCount: Int,
        hintCount: Int,
        score: Int,
        isNewRecord: Boolean
    ) {
        val disposable = RxUtil.applySchedulers(
            (mViewModel as CourseDataViewModel).uploadOpus(
                AuthManager.getInstance().getUserId(),
                courseId,
                currentSession.sessionId,
                currentQuestion.qId,
                starVal,
                opusFile,
                videoDuration,
                evaluateRequestId
            )
        ).subscribe({
            uploadInterface?.onSuccess(it.requestId)
        }, {
            uploadInterface?.onFailed()
        })
        RxUtil.addTo(disposable, compositeDisposable)
    }

    /**
     * Polls the result of an uploaded recording. When cards come back, they show in a dialog whose
     * dismissal finishes the current question. The callback gets the status and whether the card
     * list was empty, and a failure calls onFailed.
     */
    override fun loopOpus(requestId: String, loopOpusInterface: LoopOpusInterface) {
        val disposable = RxUtil.applySchedulers(
            (mViewModel as CourseDataViewModel).loopUploadOpusResult(requestId)
        ).subscribe({ result ->
            if (result.cardList.isNotEmpty()) {
                cardDialogDismissListener = object : DialogFragmentDismissListener {
                    override fun onDismiss(which: Int, dialog: DialogInterface) {
                        onQuestionFinished(currentQuestion.qId, currentQuestion.qTypeId, 0, null)
                    }
                }
                CardDialogFragment.showDialog(
                    result.cardList,
                    4,
                    this@SessionActivity,
                    cardDialogDismissListener,
                    isStateSaved
                )
            }
            loopOpusInterface.onSuccess(result.status, result.cardList.isEmpty())
            FileLogger.i(TAG, "loopUploadOpusResult status = [${result.status}]")
        }, {
            loopOpusInterface.onFailed()
        })
        RxUtil.addTo(disposable, compositeDisposable)
    }

    /**
     * Asks whether a recording exists, sending sessionPosition as the session argument. Only
     * success reaches the callback; an error is printed.
     */
    override fun hasRecordOpus(recordOpusInterface: RecordOpusInterface) {
        val disposable = RxUtil.applySchedulers(
            (mViewModel as CourseDataViewModel).hasOpus(
                AuthManager.getInstance().getUserId(),
                courseId,
                sessionPosition
            )
        ).subscribe({
            recordOpusInterface.getRecordOpusSuccess(it)
        }, {
            it.printStackTrace()
        })
        RxUtil.addTo(disposable, compositeDisposable)
    }

    /**
     * Hides the video and the loading view before the root takes the drawable.
     */
    override fun setRootViewBg(drawable: Drawable) {
        poemPlayer?.visibility = View.GONE
        loadingCl.visibility = View.GONE
        rootView.background = drawable
        FileLogger.i(TAG, "setRootViewBg: drawable")
    }

    /**
     * -1 stands for no resource, and nothing changes.
     */
    override fun setRootViewBg(resId: Int) {
        if (resId == -1) {
            return
        }
        poemPlayer?.visibility = View.GONE
        loadingCl.visibility = View.GONE
        rootView.setBackgroundResource(resId)
        FileLogger.i(TAG, "setRootViewBg: res: $resId")
    }

    /**
     * -1 leaves everything unchanged.
     */
    override fun setRootViewBgWithColor(color: Int) {
        if (color == -1) {
            return
        }
        poemPlayer?.visibility = View.GONE
        loadingCl.visibility = View.GONE
        rootView.setBackgroundColor(color)
        FileLogger.i(TAG, "setRootViewBg: color :$color")
    }

    /**
     * Picks the background and music for a transition type. The end of the music ends the
     * transition: it calls the base listener and hides the layer. Types 1 and 11 keep the default
     * KanDongHua music and kandonghua background. Types 7, 12, 13, 14 and 16 have music but no
     * background, and any unlisted type plays the XiaoWuTai music with no background. Type 15, for
     * example, gives the xiaowutai background and the XiaoWuTai music.
     */
    override fun showLottieTransition(animType: Int) {
        FileLogger.i(TAG, "showLottieTransition animType: $animType")
        val jsonPaths = mutableListOf<Int>()
        var musicPath = "translation/KanDongHua/music.mp3"
        var bgId = R.drawable.kandonghua
        when (animType.toString()) {
            "1" -> {
                jsonPaths.clear()
            }
            "2" -> {
                bgId = R.drawable.renhanzi
                musicPath = "translation/RenHanZi/music.mp3"
            }
            "3" -> {
                bgId = R.drawable.lianyilian
                musicPath = "translation/LianYiLian/music.mp3"
            }
            "4" -> {
                bgId = R.drawable.tingerge
                musicPath = "translation/TingErGe/music.mp3"
            }
            "5" -> {
                bgId = R.drawable.zhangzhishi
                musicPath = "translation/ZhangZhiShi/music.mp3"
            }
            "6" -> {
                bgId = R.drawable.dugushi
                musicPath = "translation/DuGuShi/music.mp3"
            }
            "7" -> {
                musicPath = "translation/DuHuiBen/music.mp3"
                bgId = 0
            }
            "11" -> {
                jsonPaths.clear()
            }
            "12" -> {
                musicPath = "translation/KaiKouShuo/music.mp3"
                bgId = 0
            }
            "13" -> {
                musicPath = "translation/GuoXueKe/music.mp3"
                bgId = 0
            }
            "14" -> {
                musicPath = "translation/LianBiaoDa/music.mp3"
                bgId = 0
            }
            "15" -> {
                bgId = R.drawable.xiaowutai
                musicPath = "translation/XiaoWuTai/music.mp3"
            }
            "16" -> {
                musicPath = "translation/WanYiWan/music.mp3"
                bgId = 0
            }
            "17" -> {
                bgId = R.drawable.moerduo
                musicPath = "translation/MoErDuo/music.mp3"
            }
            else -> {
                musicPath = "translation/XiaoWuTai/music.mp3"
                bgId = 0
            }
        }
        mLayoutGdx.visibility = View.VISIBLE
        gdxBackground.setBackgroundResource(bgId)
        AudioPlayer.play(musicPath, 1)
        // If the activity is closing when the music ends, only the background is cleared and the
        // base listener is not called.
        AudioPlayer.player?.setOnCompletionListener {
            if (!isFinishing && !isDestroyed) {
                lottieTransitionListener.onAnimationEnd(null)
                gdxBackground.setBackgroundResource(0)
                mLayoutGdx.visibility = View.GONE
                return@setOnCompletionListener
            }
            gdxBackground.setBackgroundResource(0)
        }
    }

    override fun back() {
        showExitDialog()
    }

    /**
     * Wires the back button to the retention dialog and sets up the report manager.
     */
    private fun initView() {
        commonBack = findViewById(R.id.commonBack)
        commonBack?.let {
            UiUtil.setOnClick(it) {
                showExitDialog()
            }
        }
        initWebView()
        ReportManager.init()
    }

    /**
     * In recovery mode 1, back stops the audio and leaves at once for the record result; otherwise
     * the retention dialog asks first. onKeyUp routes the back key here as well.
     */
    override fun onBackPressed() {
        FileLogger.i(TAG, "onBackPressed")
        if (recoveryMode == 1) {
            AudioPlayer.stop()
            gotoRecordResult()
        } else {
            showExitDialog()
        }
    }

    /**
     * Reads the launch extras and the cached course. With no cached course, or a part index past
     * the end, finish() is called and sessionList stays empty. Otherwise sessionList is taken from
     * courseViewModel right after initCourseSession.
     */
    private fun initIntentData() {
        activityId = intent.getIntExtra("activity_id", 0)
        FileLogger.i(TAG, "activityId:$activityId")
        sessionPosition = intent.getIntExtra("session_position_key", 0)
        currentQuestionPosition = intent.getIntExtra("question_position_key", -1)
        recoveryMode = intent.getIntExtra("session_recovery_mode_key", 0)
        // The session id is read from the extras bundle, 0 when there is none.
        sessionId = if (intent.extras == null) {
            0
        } else {
            intent.extras?.getInt("session_id_key", 0) ?: 0
        }
        courseSessionName = intent?.getStringExtra("course_session_name") ?: ""
        sessionShowIdList = intent?.getIntegerArrayListExtra("session_show_list") ?: arrayListOf()
        resource = CourseManager.getCourseFromCache(AppGlobals2.courseTitle)
        val currentResource = resource
        if (currentResource == null) {
            FileLogger.i(TAG, "resource is null , so finish activity")
            finish()
            return
        }
        val courseModel = currentResource.courseModel
        courseId = intent.getIntExtra("course_id", 0)
        weekType = intent.getIntExtra("week_type", 0)
        // An out-of-range part index is reset to 0 before finishing.
        if (sessionPosition >= courseModel.courseInfoList.size) {
            FileLogger.i(TAG, "session position is over total session ,so finish activity")
            sessionPosition = 0
            finish()
            return
        }

        initCourseSession(resource!!.courseModel.courseInfoList[sessionPosition])
        sessionList = courseViewModel.sessionList
        // Both media task flags for this course start false on each entry, so
        // checkVideoReadPoemFinished only sees a finish reported during this visit.
        MediaTaskService.videoTaskMap[courseId] = false
        MediaTaskService.videoFinishedMap[courseId] = false
    }

    private fun resetWebView() {
        sessionWebView?.visibility = View.GONE
    }

    /**
     * Loads web content into sessionWebView. A picture book comes from the local copy of its
     * resource zip and a play-one-play from the GameCenter folder in app files; a review class
     * sets no folder or bridge here. The HTML is read through the view model and handed, with the
     * session and question, to the bridge, and nothing happens when no bridge is set.
     */
    private fun loadWebView(type: Int) {
        FileLogger.i(TAG, "loadWebView called type:$type")
        var webUrl = ""
        var webViewDir = ""
        when (type) {
            PICTURE_BOOK -> {
                val localPath = ResourcePathCache.getResourceFileAbsolutePath(currentSession.sessionBody.sessionResourceUrl)
                if (!localPath.isNullOrEmpty()) {
                    // A resource at /d/book.zip gives the folder /d/book/web-mobile/; every ".zip"
                    // in the path is removed. With no local copy the folder stays empty.
                    webViewDir = localPath.replace(".zip", "") + File.separator + "web-mobile" + File.separator
                }
                webUrl = "file://$webViewDir?appVersion=3.9.03"
                action = PictureBookAction(this)
            }
            PLAY_ONE_PLAY -> {
                webViewDir = "${filesDir?.absolutePath}${File.separator}GameCenter${File.separator}"
                webUrl = "file://$webViewDir?appVersion=3.9.03"
                action = PlayOnePlayAction(this)
            }
            REVIEW_CLASS -> {
                FileLogger.i(TAG, "复习课加载 webView")
            }
        }
        FileLogger.i(TAG, "loadWebView: $webUrl action:$action")
        val disposable = RxUtil.applySchedulers(
            (mViewModel as CourseDataViewModel).getHtmlFromFile(webViewDir)
        ).subscribe({ result ->
            FileLogger.i("CourseDataViewModel", "current end Thread : ${Thread.currentThread().name}")
            action?.loadPictureBookV3(sessionWebView, webUrl, result, currentSession, currentQuestion, true)
        }, {
            FileLogger.error(TAG, "loadWebView read error ${it.message}")
        })
        RxUtil.addTo(disposable, compositeDisposable)
    }

    /**
     * EventBus: the picture book ended. On the UI thread the web view is destroyed and the
     * question released. The result screen opens when checkNeedToGoResult agrees, and the activity
     * closes either way.
     */
    @Subscribe
    fun onWebViewEnd(event: EndShowPictureBookEvent) {
        runOnUiThread {
            sessionWebView.destroy()
            sessionWebView.visibility = View.GONE
            commonBack?.visibility = View.VISIBLE
            currentQuestionView?.releaseQuestion()
            FileLogger.i(TAG, "goToResult addListener: ")
            if (checkNeedToGoResult()) {
                goToResult()
            }
            finish()
        }
    }

    /**
     * EventBus: the game exited. Its star and score are stored on currentSession, then the same
     * teardown as onWebViewEnd runs.
     */
    @Subscribe
    fun onExitGameEvent(event: ExitGameEvent) {
        FileLogger.i(TAG, "onExitGameEvent is called")
        runOnUiThread {
            currentSession.gameStar = event.star
            currentSession.gameScore = event.score
            sessionWebView.destroy()
            sessionWebView.visibility = View.GONE
            commonBack?.visibility = View.VISIBLE
            currentQuestionView?.releaseQuestion()
            FileLogger.i(TAG, "goToResult addListener: ")
            if (checkNeedToGoResult()) {
                goToResult()
            }
            finish()
        }
    }

    /**
     * Hooks the video player's state, loading, error, retry and seek listeners. For study types 2
     * and 5 the control view is left out and the back button appears 2.5 s later.
     */
    private fun addTipListenerForPlay(poemPlayer: AliyunVodPlayerView?) {
        FileLogger.i(TAG, "视频 是不是0元学或者升级学:${AuthManager.getInstance().getUserInfo()?.studyType}")
        //0元学和升级学
        if (AuthManager.getInstance().getUserInfo()?.studyType == 2
            || AuthManager.getInstance().getUserInfo()?.studyType == 5
        ) {
            poemPlayer?.setAddControlView(false)
            mainHandler?.postDelayed({
                commonBack?.visibility = View.VISIBLE
            }, 2500L)
        }
        poemPlayer?.setOnPlayStateChangedListener(object : AliyunVodPlayerView.OnPlayStateChangedListener {
            override fun onPlayStateChanged(state: Int) {
                FileLogger.i(TAG, "新状态：$state")
                playState = state
                FileLogger.i(TAG, "onPlayerStateChanged: $playState")
                val body = currentSession.sessionBody
                // Each state sends a NewTV log whose first field is a code: 0 on state 2, 7 or 2
                // on state 3, 12 on state 4, and 3 on states 6 and 7. States 6 and 7 also carry 0
                // or 2 just before the id.
                when (playState) {
                    2 -> {
                        showLoadingView(false)
                        poemPlayer?.selectAutoBitrateTrack()
                        poemPlayer?.lockScreen(false)
                        NewTvLogUtil.upload(4, "0,${body.contentId},${body.programId},0,0,${body.seriesId},$playUUID")
                        commonBack?.visibility = View.GONE
                    }
                    3 -> {
                        poemPlayer?.visibility = View.VISIBLE
                        if (playIsPause) {
                            playIsPause = false
                            NewTvLogUtil.upload(
                                4,
                                "2,${body.contentId},${body.programId},0,0,${body.seriesId},${poemPlayer?.currentPosition!!},$playUUID"
                            )
                        } else {
                            NewTvLogUtil.upload(
                                4,
                                "7,${body.contentId},${body.programId},0,0,${body.seriesId},${poemPlayer!!.currentPosition},$playUUID"
                            )
                        }
                    }
                    4 -> {
                        playIsPause = true
                        NewTvLogUtil.upload(
                            4,
                            "12,${body.contentId},${body.programId},0,0,${body.seriesId},${poemPlayer?.currentPosition!!},$playUUID"
                        )
                    }
                    // End of the video. The study-report check runs with isOver true when the
                    // player no longer plays; if it finds a type 7 session, that becomes
                    // currentSession, and checkNeedToGoResult then turns it down unless it is a
                    // jump session. The player is destroyed and the activity closes in every case.
                    6 -> {
                        checkNeedToGoStudyReport(!(poemPlayer?.isPlaying)!!)
                        poemPlayer?.onDestroy()
                        commonBack?.visibility = View.VISIBLE
                        currentQuestionView?.releaseQuestion()
                        NewTvLogUtil.upload(
                            4,
                            "3,${body.contentId},${body.programId},0,0,${body.seriesId},${poemPlayer?.currentPosition!!},0,$playUUID"
                        )
                        if (checkNeedToGoResult()) {
                            goToResult()
                        }
                        finish()
                    }
                    // Playback error: the retry dialog shows, reused if it already exists.
                    7 -> {
                        showErrorDialog()
                        NewTvLogUtil.upload(
                            4,
                            "3,${body.contentId},${body.programId},0,0,${body.seriesId},${poemPlayer?.currentPosition!!},2,$playUUID"
                        )
                    }
                }
            }
        })

        // Buffering. On begin, a small-stage recording pauses, loading shows and the stall start
        // is stamped once. On end, both are undone and the stall is reported.
        poemPlayer?.setOnLoadingStatusListener(object : IPlayer.OnLoadingStatusListener {
            override fun onLoadingEnd() {
                FileLogger.i(TAG, "onLoadingEnd")
                showLoadingView(false)
                poemPlayer?.visibility = View.VISIBLE
                if (currentQuestionView is QReadOnSmallStageView) {
                    (currentQuestionView as? QReadOnSmallStageView)?.resumeRecording()
                }
                // 统计卡顿时长
                if (lagDuring != -1L) {
                    // A stall from t to t+2500 ms adds 2500 to lagInfos and reports time "2",
                    // whole seconds rounded down.
                    lagInfos.add(System.currentTimeMillis() - lagDuring)
                    val map = HashMap<String, String>()
                    map["course"] = AppGlobals2.courseTitle.substringBefore("_")
                    map["segment"] = courseSessionName ?: ""
                    map["time"] = ((System.currentTimeMillis() - lagDuring) / 1000).toString()
                    StatReporter.report("video_not_smooth", StatReporter.buildParams(map))
                    lagDuring = -1L
                }
            }

            override fun onLoadingBegin() {
                FileLogger.i(TAG, "onLoadingBegin")
                if (currentQuestionView is QReadOnSmallStageView) {
                    (currentQuestionView as? QReadOnSmallStageView)?.pauseRecording()
                }
                showLoadingView(true)
                if (lagDuring == -1L) {
                    lagDuring = System.currentTimeMillis()
                }
            }

            override fun onLoadingProgress(p0: Int, p1: Float) {
                FileLogger.i(TAG, "onLoadingProgress---p0:$p0 +    p1:$p1")
            }
        })

        // An error only hides the loading view; the state 7 branch shows the dialog.
        poemPlayer?.setOnErrorListener(object : IPlayer.OnErrorListener {
            override fun onError(info: ErrorInfo?) {
                FileLogger.i(TAG, "player error ${info?.code}  ${info?.msg}  ${info?.extra}")
                showLoadingView(false)
            }
        })

        // Retry from the player's tip view asks for a fresh play auth.
        poemPlayer?.setOnTipClickListener(object : TipsView.OnTipClickListener {
            override fun onRetryPlay(errorCode: String) {
                getVideoAuth()
            }
        })
        poemPlayer?.setOnSeekListener(onSeekListener)
    }

    /**
     * Requests a play auth for aliVideoId. Code "0" sets it on the player. Another code shows the
     * server's code and message in the tip view, and a failed request shows code "400" with a
     * network-error message.
     */
    private fun getVideoAuth() {
        val disposable = RxUtil.applySchedulers(
            (mViewModel as CourseDataViewModel).getVodAuth(aliVideoId)
        ).subscribe({
            if (it.code == "0") {
                val authBean = it.data as AuthBean
                FileLogger.i(TAG, "auth:${authBean.playAuth}")
                //获取到Auth之后进行视频的播放
                val vidAuth = VideoPlayUtils.getVidAuth(aliVideoId, authBean.playAuth)
                poemPlayer?.setAuthInfo(vidAuth)
                poemPlayer?.visibility = View.VISIBLE
            } else {
                showLoadingView(false)
                poemPlayer?.showErrorTipView(it.code, null, it.msg)
            }
        }, {
            FileLogger.i(TAG, "接口失败,播放url")
            showLoadingView(false)
            poemPlayer?.showErrorTipView("400", null, "网络错误")
        })
        RxUtil.addTo(disposable, compositeDisposable)
    }

    /**
     * Sets up the audio session (type 15). With no resource URL or no cached file, it goes
     * straight to the result screen. When hasInitPlayer is already set, it only refreshes
     * videoUrl. The player is built paused, so sound starts with startPlay from cloudExitAnimEnd.
     */
    private fun initEarsPlayer() {
        FileLogger.i(TAG, "initEarsPlayer: ${currentSession.sessionBody.sessionResourceUrl})")
        if (currentSession.sessionType != 15) {
            FileLogger.i(TAG, "sessionType 不匹配")
            return
        }

        if (TextUtils.isEmpty(currentSession.sessionBody.sessionResourceUrl)) {
            FileLogger.i(TAG, "currentSession.sessionBody.sessionVideoUrl ${currentSession.sessionBody.sessionVideoUrl} ")
            goToResult()
            finish()
            return
        }
        val file = ResourcePathCache.getResourceFile(currentSession.sessionBody.sessionResourceUrl)
        FileLogger.i(TAG, "资源包url为: ${file?.absolutePath}")
        if (file != null) {
            videoUrl = file.absolutePath
            if (hasInitPlayer) {
                FileLogger.i(TAG, "poemPlayer不为空--:$poemPlayer")
                return
            }
            FileLogger.i(TAG, "poemPlayer为空,新建--:$poemPlayer")
            if (audioPlayer == null) {
                audioPlayer = SimpleExoPlayer.Builder(this).build()
                audioPlayer?.repeatMode = Player.REPEAT_MODE_OFF
                audioPlayer?.playWhenReady = false
                // Removing the listener before adding it keeps it attached once.
                audioPlayer?.removeListener(eventListener)
                audioPlayer?.addListener(eventListener)
                val uri = Uri.parse(videoUrl)
                val dataSourceFactory = DefaultDataSourceFactory(
                    this,
                    Util.getUserAgent(this, resources.getString(R.string.app_name))
                )
                val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(com.google.android.exoplayer2.MediaItem.fromUri(uri))
                audioPlayer?.setMediaSource(mediaSource)
                audioPlayer?.prepare()
            }
            // Making the stub visible inflates it; the radio layout then stays hidden until
            // refreshUI shows it.
            findViewById<ViewStub>(R.id.sessionEars).visibility = View.VISIBLE
            sessionRadioLayout.visibility = View.GONE
            hasInitPlayer = true
            FileLogger.i(TAG, "aliVideoId:$aliVideoId")
            FileLogger.i(TAG, "videoUrl:$videoUrl")
            optWidgetGroup.visibility = View.GONE
            // The play button toggles playWhenReady and swaps its icon to match.
            UiUtil.setOnClick(radioStart) {
                FileLogger.i(TAG, "click radio : ${audioPlayer?.playWhenReady}")
                if (audioPlayer?.playWhenReady == true) {
                    audioPlayer?.playWhenReady = false
                    radioStart.setImageResource(R.drawable.radio_start)
                } else {
                    audioPlayer?.playWhenReady = true
                    radioStart.setImageResource(R.drawable.radio_pause)
                }
            }
            FileLogger.i(TAG, "音频 是不是0元学或者升级学:${AuthManager.getInstance().getUserInfo()?.studyType}")
            val studyType = AuthManager.getInstance().getUserInfo()?.studyType
            // Scrubbing is allowed only for study types other than 2 and 5.
            if (studyType != 2 && studyType != 5) {
                radioProgress.addListener(timeBarListener)
            }
            FileLogger.i(TAG, "imageUrl : ${currentSession.sessionBody.imageUrl}")
            val requestOptions = RequestOptions.bitmapTransform(CircleCrop())
            Glide.with(this).asBitmap().apply(requestOptions).load(currentSession.sessionBody.imageUrl).into(radioCoverImg)
            radioTitle.text = currentSession.sessionBody.sessionTitle
            return
        }
        goToResult()
        finish()
    }

    /**
     * Resets the play icon, stops the timer, opens the result and closes; goToResult comes ahead
     * of finish(), because it does nothing once the activity is finishing.
     */
    private fun earsEndOperation() {
        if (currentSession.sessionType == 15) {
            radioStart.setImageResource(R.drawable.radio_start)
        }
        cancelTimer()
        goToResult()
        finish()
    }

    /**
     * Cancels and purges the timer; with no timer it does nothing.
     */
    private fun cancelTimer() {
        FileLogger.i(TAG, "cancelTimer() called")
        if (audioTimer != null) {
            audioTimer!!.cancel()
            audioTimer?.purge()
            audioTimer = null
        }
    }

    /**
     * Runs the task at once and then every 500 ms on the timer thread. The task only posts
     * MSG_SET_DURING, so the views change on the main thread, and nothing is posted once onDestroy
     * has dropped the handler.
     */
    private fun startTimer() {
        FileLogger.i(TAG, "startTimer() called")
        cancelTimer()
        audioTimer = Timer()
        task = object : TimerTask() {
            override fun run() {
                mainHandler?.sendEmptyMessage(MSG_SET_DURING)
            }
        }
        audioTimer!!.schedule(task!!, 0L, 500L)
    }

    /**
     * Moves the radio bar and time labels. In an audio session, a position more than 3 s before
     * the last one, when the last was within 1 s of the end, counts as the end. For example,
     * duration 60000, last position 59500 and current position 200 call earsEndOperation.
     */
    private fun setDuringTime(time: Long, current: Long) {
        if (currentSession.sessionType == 15) {
            if (audioCurrentTime != -1L && current < audioCurrentTime - 3000L && audioCurrentTime >= time - 1000L) {
                FileLogger.i(TAG, "setDuringTime : current $current audioCurrentTime : $audioCurrentTime, player error ,so go to result")
                earsEndOperation()
                return
            }
            audioCurrentTime = current
        }
        radioProgress.setDuration(time)
        radioProgress.setPosition(current)
        radioPosition.text = TimeFormatUtils.formatTime(current)
        radioDuration.text = TimeFormatUtils.formatTime(time)
    }

    /**
     * Sets up the video source off the main thread. On NewTV channels the program check runs
     * first, and a failed check shows the auth dialog. The source is set once and only for an
     * https URL; the URL is read when the coroutine runs.
     */
    private fun initPlayer() {
        FileLogger.i(TAG, "initPlayer: ${currentSession.sessionBody.sessionVideoUrl})")
        lifecycleScope.launch(Dispatchers.IO) {
            if (useNewTv) {
                checkAuthResult = checkQueryObj()
            }
            val sessionVideoUrl = currentSession.sessionBody.sessionVideoUrl
            runOnUiThread {
                if (!checkAuthResult) {
                    showNewTvDialog()
                    return@runOnUiThread
                }
                if (hasInitPlayer || !sessionVideoUrl.toLowerCase().startsWith("https://")) {
                    return@runOnUiThread
                }
                hasInitPlayer = true
                videoUrl = sessionVideoUrl
                addTipListenerForPlay(poemPlayer)
                urlSource.uri = videoUrl
                poemPlayer?.setLocalSource(urlSource)
            }
        }
    }

    /**
     * Runs the NewTV SDK query for the session's program id with the "program" type; its answer
     * becomes checkAuthResult.
     */
    private fun checkQueryObj(): Boolean {
        return NewtvSdk.getInstance().checkQueryObj.query(
            "YOUR_NEWTV_APP_KEY",
            currentSession.sessionBody.programId,
            "program"
        )
    }

    /**
     * True when no player was set up or the media ended.
     */
    private fun checkVideoFinished(): Boolean {
        if (!hasInitPlayer) {
            return true
        }
        return playState == 6
    }

    /**
     * Jump sessions always go to the result. A study report (7) or a type 5 session does not go
     * otherwise. Any other session goes when it had no player or its media ended, so a type 3
     * video still playing gives false.
     */
    private fun checkNeedToGoResult(): Boolean {
        FileLogger.i(
            TAG,
            "checkNeedToGoResult : sessionType: ${currentSession.sessionType}  poemPlayer hasInitPlayer : $hasInitPlayer  playState : $playState  isJump :${currentSession.sessionBody.isJump}"
        )
        val isJump = currentSession.sessionBody.isJump
        if (isJump == 1) {
            //判断是否需要直接跳过去
            return true
        }
        if (currentSession.sessionType != 5 && currentSession.sessionType != 7) {
            if (!hasInitPlayer) {
                return true
            }
            return playState == 6
        }
        return false
    }

    //是否需要跳去学习报告
    private fun checkNeedToGoStudyReport(isOver: Boolean): Boolean {
        // Finds a study-report session (type 7). With isOver, it first swaps sessionList for the
        // next course part's sessions when there is a next part, and the swap stays even when no
        // report is found. With parts 0–3, sessionPosition 2 swaps to part 3; at 3 the answer is
        // false at once.
        if (isOver) {
            //还有下一环节才切 没下一环节说明上一个环节就是学习报告
            if (resource!!.courseModel.courseInfoList.size <= sessionPosition + 1) {
                return false
            }
            NewTvLogCheck@ run {
                FileLogger.i(TAG, "checkNeedToGoStudyReport change sessionList to next")
            }
            sessionList = resource!!.courseModel.courseInfoList[sessionPosition + 1].sessions
        }
        //查找有无学习报告, 找得到则把找到的当成当前的session
        for (session in sessionList) {
            if (session.sessionType == 7) {
                FileLogger.i(TAG, "checkNeedToGoStudyReport change currentSession to studyReport")
                currentSession = session
                return true
            }
        }
        return false
    }

    /**
     * Does nothing once the activity is finishing, so callers open the result before calling
     * finish(). Types 4, 13 and 18 go to their record-result screens, which also close this
     * activity; any other type opens the plain result screen.
     */
    private fun goToResult() {
        if (!isFinishing && !isDestroyed) {
            when (currentSession.sessionType) {
                4 -> gotoRecordResult()
                13 -> gotoVideoRecordResult()
                18 -> gotoSmallStageRecordResult()
                else -> {
                    FileLogger.i(TAG, "goToResult: ")
                    startActivity(
                        ResultActivity.getIntent(
                            this,
                            sessionPosition,
                            currentSession.sessionId,
                            currentSession.sessionType,
                            currentSession.questionList.size,
                            courseSessionName ?: "",
                            courseId,
                            weekType,
                            TAG,
                            activityId
                        )
                    )
                }
            }
            return
        }
        FileLogger.i(TAG, "goToResult: $isFinishing  $isDestroyed")
    }

    /**
     * Opens the record result of a reading session with the session parcelled in, then closes.
     */
    private fun gotoRecordResult() {
        FileLogger.i(
            TAG,
            "GO TO RecordResult : sessionPosition : $sessionPosition  sessionId : $sessionId   currentSession.sessionType : ${currentSession.sessionType}   currentSession.questionList.size : ${currentSession.questionList.size}   courseSessionName: $courseSessionName"
        )
        ARouter.getInstance().build("/course/RecordResultActivity")
            .withInt("session_position", sessionPosition)
            .withInt("session_id", currentSession.sessionId)
            .withInt("session_type_id", currentSession.sessionType)
            .withParcelable("session", currentSession)
            .withInt("question_size", currentSession.questionList.size)
            .withString("course_session_name", courseSessionName)
            .withInt("course_id", courseId)
            .withInt("week_type", weekType)
            .withInt("activity_id", activityId)
            .withString("tag", TAG)
            .navigation(this)
        finish()
    }

    /**
     * Like gotoRecordResult, adding the session MV URL, the opus id and an audio delay of 0.
     */
    private fun gotoVideoRecordResult() {
        FileLogger.i(
            TAG,
            "GO TO RecordResult : sessionPosition : $sessionPosition  sessionId : $sessionId   currentSession.sessionType : ${currentSession.sessionType}   currentSession.questionList.size : ${currentSession.questionList.size}   courseSessionName: $courseSessionName"
        )
        ARouter.getInstance().build("/course/VideoRecordResultActivity")
            .withInt("session_position", sessionPosition)
            .withString("video_result_mv", currentSession.sessionBody.sessionMvUrl)
            .withInt("session_id", currentSession.sessionId)
            .withInt("opus_id", opusId)
            .withLong("audio_delay_time", 0L)
            .withInt("session_type_id", currentSession.sessionType)
            .withParcelable("session", currentSession)
            .withInt("question_size", currentSession.questionList.size)
            .withString("course_session_name", courseSessionName)
            .withInt("course_id", courseId)
            .withInt("week_type", weekType)
            .withInt("activity_id", activityId)
            .withString("tag", TAG)
            .navigation(this)
        finish()
    }

    /**
     * Like gotoVideoRecordResult, adding the current question.
     */
    private fun gotoSmallStageRecordResult() {
        FileLogger.i(
            TAG,
            "GO TO SmallStage RecordResult : sessionPosition : $sessionPosition  sessionId : $sessionId   currentSession.sessionType : ${currentSession.sessionType}   currentSession.questionList.size : ${currentSession.questionList.size}   courseSessionName: $courseSessionName"
        )
        FileLogger.i(TAG, "当前问题:$currentQuestion")
        ARouter.getInstance().build("/course/SmallStageRecordResultActivity")
            .withInt("session_position", sessionPosition)
            .withString("video_result_mv", currentSession.sessionBody.sessionMvUrl)
            .withInt("session_id", currentSession.sessionId)
            .withInt("opus_id", opusId)
            .withLong("audio_delay_time", 0L)
            .withInt("session_type_id", currentSession.sessionType)
            .withParcelable("session", currentSession)
            .withInt("question_size", currentSession.questionList.size)
            .withString("course_session_name", courseSessionName)
            .withInt("course_id", courseId)
            .withInt("week_type", weekType)
            .withSerializable("current_question", currentQuestion)
            .withInt("activity_id", activityId)
            .withString("tag", TAG)
            .navigation(this)
        finish()
    }

    /**
     * Reports the retention dialog and shows it. Leaving stops the audio and logs the exit with
     * code 3 and 1; in recovery mode 1 it then opens the record result, otherwise it reports the
     * quit and closes. Staying reports the choice and only dismisses.
     */
    private fun showExitDialog() {
        val course = AppGlobals2.courseTitleWithOutCourseId + currentSession.courseId
        val segment = courseSessionName ?: ""
        FileLogger.i(TAG, "showExitDialog  course:$course segment:$segment")
        val map = HashMap<String, String>()
        map["course"] = course
        map["segment"] = segment
        ReportHelper.report("Pop_up_the_retention_window", ReportHelper.buildParams(map))
        val fragment = ARouter.getInstance().build("/dialog/StayAfterClassDialogFragment")
            .navigation(this) as StayAfterClassDialogFragment
        fragment.btnOnClickListener = object : BtnOnClickListener {
            override fun onLeftClick(view: View?) {
                super.onLeftClick(view)
                fragment.dismiss()
                AudioPlayer.stop()
                val body = currentSession.sessionBody
                NewTvLogUtil.upload(
                    4,
                    "3,${body.contentId},${body.programId},0,0,${body.seriesId},${poemPlayer?.currentPosition},1,$playUUID"
                )
                if (recoveryMode == 1) {
                    gotoRecordResult()
                    return
                }
                quitReport()
                finish()
            }

            override fun onRightClick(view: View?) {
                super.onRightClick(view)
                ReportHelper.report("Click_the_think_again_button", ReportHelper.buildParams(map))
                fragment.dismiss()
            }
        }
        fragment.show(supportFragmentManager, "StayAfterClassDialogFragment")
    }

    /**
     * Opens the study report and closes; the report URL is logged afterwards.
     */
    private fun goToStudyReport() {
        FileLogger.i(TAG, "weekType = $weekType  courseId = $courseId")
        ReportUtils.reportWithSelfServer("second_course_finish_popup", "ready_to_enter_learning_report_page")
        if (weekType == 2) {
            realGoToStudyReport()
            finish()
        } else {
            realGoToStudyReport()
            finish()
        }
        FileLogger.i(TAG, "学习报告url:${currentSession.sessionBody.sessionVideoUrl}")
    }

    /**
     * The study report gets the session's video URL as its URL and this class's simple name as its
     * origin.
     */
    private fun realGoToStudyReport() {
        ARouter.getInstance().build("/ui/StudyReportActivity")
            .withString("key_video_url", currentSession.sessionBody.sessionVideoUrl)
            .withString("course_session_name", courseSessionName)
            .withString("from", javaClass.simpleName)
            .withInt("activity_id", activityId)
            .navigation(this)
    }

    /**
     * Quit report: the course built as in reportEnter, the playback position, and how far the
     * child got.
     */
    private fun quitReport() {
        val map = HashMap<String, Any>()
        map["course"] = AppGlobals2.courseTitle.substringBefore("_") + courseSessionName
        map["segment"] = resource?.courseModel?.courseInfoList?.get(sessionPosition)?.sessionName ?: ""
        var position: Long? = poemPlayer?.currentPosition
        if (currentSession.sessionType == 15) {
            position = audioPlayer?.currentPosition
        }
        val sessionVideoUrl = currentSession.sessionBody.sessionVideoUrl
        // The position, from the audio player for type 15, is divided by 10000, so 125000 becomes
        // "12". A position of 0 with no https video gives -1, as does a missing player.
        map["time_interval"] = (if (position == null || position != 0L
            || (sessionVideoUrl.isNotEmpty() && sessionVideoUrl.startsWith("https://"))
        ) {
            position?.div(10000) ?: -1L
        } else {
            -1L
        }).toString()
        // subject_number counts the questions of earlier sessions plus the cursor, and is at least
        // 0. Sizes 3 and 4 before, with the cursor at 2 in the third session, give 9. Picture
        // books send the current page instead, or 0 without one.
        var questionCount = 0
        for (i in 0 until currentSessionPosition) {
            questionCount += sessionList[i].questionList.size
        }
        var subjectNumber = currentQuestionPosition + questionCount
        if (subjectNumber < 0) {
            subjectNumber = 0
        }
        if (currentSession.sessionType == 6) {
            FileLogger.i(TAG, "绘本课堂")
            val pictureBookAction = action as? PictureBookAction
            if (pictureBookAction?.currentPage == null) {
                map["subject_number"] = 0
            } else {
                map["subject_number"] = pictureBookAction.currentPage
            }
        } else {
            FileLogger.i(TAG, "不是绘本课堂")
            map["subject_number"] = subjectNumber.toString()
        }
        ReportHelper.report("quit_segment", ReportHelper.buildParams(map))
    }

    /**
     * The dialog is created once and reused. Retry restarts the video; exit stops the audio and
     * closes.
     */
    private fun showErrorDialog() {
        FileLogger.i(TAG, "showErrorDialog() called")
        if (loadErrorCommonDialog == null) {
            loadErrorCommonDialog = CommonDialog.Builder(this)
                .setTitle(getString(R.string.load_error))
                .setMessage(getString(R.string.works_upload_tips))
                .setPositiveText(getString(R.string.common_retry))
                .setNegativeText(getString(R.string.exit))
                .setOnPositiveClickListener(object : CommonDialog.OnPositiveClickListener {
                    override fun onClick(dialog: Dialog) {
                        dialog.dismiss()
                        poemPlayer?.reTry()
                    }
                })
                .setOnNegativeClickListener(object : CommonDialog.OnNegativeClickListener {
                    override fun onClick(dialog: Dialog) {
                        dialog.dismiss()
                        AudioPlayer.stop()
                        finish()
                    }
                }).create()
            loadErrorCommonDialog!!.show()
        } else {
            if (!loadErrorCommonDialog!!.isShowing) {
                loadErrorCommonDialog?.show()
            }
        }
    }

    /**
     * Shows or hides the loading overlay. If the animation fails to start, the overlay hides
     * again, while the tip text is set either way.
     */
    private fun showLoadingView(isShow: Boolean, tipResId: Int = R.string.loading_text) {
        if (isShow) {
            loadingCl.run {
                isClickable = false
                isFocusable = false
                visibility = View.VISIBLE
            }

            loadingAv.run {
                setImageAssetsFolder("images")
                setAnimation("lottie_loading.json")
            }
            try {
                UiUtil.startAnimation(loadingAv, loadingAv)
            } catch (e: Exception) {
                e.printStackTrace()
                loadingCl.visibility = View.GONE
                loadingAv.cancelAnimation()
            }

            loadingTipFtv.text = getString(tipResId)
        } else {
            loadingCl.visibility = View.GONE
            loadingAv.cancelAnimation()
        }
    }

    /**
     * Logs each key event before normal dispatch.
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        FileLogger.i("BaseActivity", "dispatch key event : $event")
        return super.dispatchKeyEvent(event)
    }

    /**
     * Each key goes to the question view first. Left and right seek only when the controls show
     * and no guide focus is set. The seek bar moves on each repeat, and the seek itself happens on
     * key-up.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        FileLogger.i("TouchKey", "down keyCode : $keyCode  event : $event questionNeedGuideFocus$questionNeedGuideFocus")
        currentQuestionView?.onActivityKeyDown(keyCode, event)
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (poemPlayer != null) {
                val playerView = poemPlayer
                if (playerView != null && playerView.isControlViewShow && !questionNeedGuideFocus) {
                    // 长按时快退步长逐渐加大
                    tempSeekLength += seekCoefficient * tempSeekLength
                    if (tempSeekLength > maxSeekLength) {
                        tempSeekLength = maxSeekLength
                    }
                    // From progress 10000, the first left press sets 10000 − 1100 = 8900. Left
                    // presses clamp at 0 and right presses at the bar's max.
                    var targetProgress = (poemPlayer?.seekBar?.progress ?: 0) - tempSeekLength
                    if (targetProgress < 0) {
                        targetProgress = 0.0
                    }
                    FileLogger.i("TouchKey", "on left down : $targetProgress")
                    poemPlayer?.seekBar?.progress = targetProgress.toInt()
                    poemPlayer?.seekBarChangeListener?.onStartTrackingTouch(poemPlayer?.seekBar)
                    poemPlayer?.setLargePositionText(targetProgress.toLong())
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (poemPlayer != null) {
                val playerView = poemPlayer
                if (playerView != null && playerView.isControlViewShow && !questionNeedGuideFocus) {
                    // 长按时快进步长逐渐加大
                    tempSeekLength += seekCoefficient * tempSeekLength
                    if (tempSeekLength > maxSeekLength) {
                        tempSeekLength = maxSeekLength
                    }
                    var targetProgress = (poemPlayer?.seekBar?.progress ?: 0) + tempSeekLength
                    if (targetProgress > (poemPlayer?.seekBar?.max ?: 0)) {
                        targetProgress = (poemPlayer?.seekBar?.max ?: 0).toDouble()
                    }
                    FileLogger.i("TouchKey", "on right down : $targetProgress")
                    poemPlayer?.seekBar?.progress = targetProgress.toInt()
                    poemPlayer?.seekBarChangeListener?.onStartTrackingTouch(poemPlayer?.seekBar)
                    poemPlayer?.setLargePositionText(targetProgress.toLong())
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Key-up also goes to the question view first. Back is consumed here and handled by
     * onBackPressed.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        FileLogger.i("TouchKey", "up keyCode : $keyCode  event : $event  questionNeedGuideFocus $questionNeedGuideFocus")
        currentQuestionView?.onActivityKeyUp(keyCode, event)
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                onBackPressed()
                return true
            }
            // With the controls showing, Enter and centre toggle play and pause; without them the
            // key taps the player.
            KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_CENTER -> {
                val playerView = poemPlayer
                if (playerView != null && playerView.isControlViewShow) {
                    val player = poemPlayer
                    if (player != null && player.isPlaying) {
                        stopPlay()
                    } else {
                        startPlay()
                    }
                } else {
                    poemPlayer?.onSingleTapReal()
                }
                return true
            }
            // When seeking was allowed, the step resets and onStopTrackingTouch commits the seek;
            // otherwise the key taps the player.
            KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT -> {
                if (poemPlayer != null) {
                    val playerView = poemPlayer
                    if (playerView != null && playerView.isControlViewShow && !questionNeedGuideFocus) {
                        tempSeekLength = seekLength
                        poemPlayer?.seekBarChangeListener?.onStopTrackingTouch(poemPlayer?.seekBar)
                        return super.onKeyUp(keyCode, event)
                    }
                }
                poemPlayer?.onSingleTapReal()
                return super.onKeyUp(keyCode, event)
            }
        }
        return super.onKeyUp(keyCode, event)
    }

    /**
     * End of the entry transition: the UI refreshes and playback starts. A small-stage session
     * instead fetches its opus id and plays its guide first. Picture-book, play-one-play and
     * review-class sessions load their web content here.
     */
    override fun cloudExitAnimEnd() {
        FileLogger.i(TAG, "cloudExitAnimEnd: currentSession.sessionType ${currentSession.sessionType}")
        refreshUI()
        if (currentSession.sessionType != 18) {
            startPlay()
        } else {
            //小舞台环节走另外一套方式.播放引导音频
            FileLogger.i(TAG, "小舞台跟读环节,这时候不需要播放主视频")
            getOpusId()
            handleForSmallStage()
        }
        if (currentSession.sessionType == 6) {
            loadWebView(PICTURE_BOOK)
        }
        if (currentSession.sessionType == 14) {
            loadWebView(PLAY_ONE_PLAY)
        }
        if (courseViewModel.sessionType == CourseViewModel.REVIEW_CLASS) {
            loadWebView(REVIEW_CLASS)
        }

        currentQuestionView?.cloudExitAnimEnd()
        hasCloudExitAnimEndCalled = true
    }

    /**
     * Stores the guide URLs for onResume and starts the first guide stage.
     */
    private fun handleForSmallStage() {
        FileLogger.i(TAG, "handleForSmallStage is called")
        firstVoiceUrl = currentSession.sessionBody.firstVoiceUrl
        secondVoiceUrl = currentSession.sessionBody.secondVoiceUrl
        playFirstVoiceAndLottie(firstVoiceUrl, secondVoiceUrl)
    }

    //第一段引导音频处理逻辑
    private fun playFirstVoiceAndLottie(firstVoiceUrl: String, secondVoiceUrl: String) {
        // Stage 1. With no first audio it goes straight to stage 2. Otherwise the jump-in
        // animation plays once, then the first audio plays over the looping speaking animation,
        // and its completion starts stage 2. Listeners are cleared before adding, so a replay from
        // onResume does not stack them.
        guideAudioPlayState = 1
        if (TextUtils.isEmpty(firstVoiceUrl)) {
            FileLogger.i(TAG, "小舞台第一段音频为空")
            isExitFirstVoiceUrl = false
            //直接显示第二段
            playSecondVoiceAndLottie(firstVoiceUrl, secondVoiceUrl)
            return
        }
        isExitFirstVoiceUrl = true
        guideLottieView.run {
            visibility = View.VISIBLE
            setAnimation("small_stage/maodou_jump_top/data.json")
            setImageAssetsFolder("small_stage/maodou_jump_top/images")
            repeatCount = 0
            playAnimation()
        }

        //第一段lottie播完, 播第一段音频, 第一段音频播完再播第二段
        guideLottieView.removeAllAnimatorListeners()
        guideLottieView.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(animator: Animator) {
                FileLogger.i(TAG, "第一段引导出现lottie播完")
                AudioPlayer.play(firstVoiceUrl, 2)
                guideLottieView.setAnimation("small_stage/maodou_loop_speak/data.json")
                guideLottieView.setImageAssetsFolder("small_stage/maodou_loop_speak/images")
                guideLottieView.repeatCount = -1
                UiUtil.startAnimation(guideLottieView, guideLottieView)
                //听第一段音频完成
                AudioPlayer.player?.setOnCompletionListener {
                    AudioPlayer.stop()
                    FileLogger.i(TAG, "小舞台第一段音频播放完成")
                    playSecondVoiceAndLottie(firstVoiceUrl, secondVoiceUrl)
                }
            }

            override fun onAnimationCancel(animator: Animator) {
            }

            override fun onAnimationRepeat(animator: Animator) {
            }

            override fun onAnimationStart(animator: Animator) {
            }
        })
        UiUtil.startAnimation(guideLottieView, guideLottieView)
    }

    //第二段引导音频处理逻辑, 播第二段音频, 第二段音频播完.隐藏引导的lottie
    private fun playSecondVoiceAndLottie(firstVoiceUrl: String, secondVoiceUrl: String) {
        // Stage 2 starts the video and shows the question at once, then plays the second audio.
        // After a first audio, the speaking animation is already looping, so only the audio plays;
        // without one, the jump-in animation runs first. With no second audio, the animation is
        // hidden only if stage 1 showed it.
        FileLogger.i(TAG, "playSecondVoiceAndLottie is called")
        guideAudioPlayState = 2
        startPlay()
        showReadOnSmallStageQuestion()
        if (TextUtils.isEmpty(secondVoiceUrl)) {
            FileLogger.i(TAG, "小舞台第二段音频为空")
            if (isExitFirstVoiceUrl) {
                guideLottieView.cancelAnimation()
                guideLottieView.visibility = View.GONE
            }
            return
        }
        if (isExitFirstVoiceUrl) {
            AudioPlayer.play(secondVoiceUrl, 2)
            AudioPlayer.player?.setOnCompletionListener {
                AudioPlayer.stop()
                FileLogger.i(TAG, "小舞台第二段音频播放完成")
                guideLottieView.cancelAnimation()
                guideLottieView.visibility = View.GONE
            }
        } else {
            guideLottieView.run {
                visibility = View.VISIBLE
                setAnimation("small_stage/maodou_jump_top/data.json")
                setImageAssetsFolder("small_stage/maodou_jump_top/images")
                repeatCount = 0
                playAnimation()
            }
            guideLottieView.removeAllAnimatorListeners()
            guideLottieView.addAnimatorListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animator: Animator) {
                    FileLogger.i(TAG, "第二段引导出现lottie播完")
                    AudioPlayer.play(secondVoiceUrl, 2)
                    guideLottieView.setAnimation("small_stage/maodou_loop_speak/data.json")
                    guideLottieView.setImageAssetsFolder("small_stage/maodou_loop_speak/images")
                    guideLottieView.repeatCount = -1
                    UiUtil.startAnimation(guideLottieView, guideLottieView)
                    AudioPlayer.player?.setOnCompletionListener {
                        AudioPlayer.stop()
                        FileLogger.i(TAG, "小舞台第二段音频播放完成")
                        guideLottieView.cancelAnimation()
                        guideLottieView.visibility = View.GONE
                    }
                }

                override fun onAnimationCancel(animator: Animator) {
                }

                override fun onAnimationRepeat(animator: Animator) {
                }

                override fun onAnimationStart(animator: Animator) {
                }
            })
            UiUtil.startAnimation(guideLottieView, guideLottieView)
        }
    }

    //显示小舞台跟读问题
    private fun showReadOnSmallStageQuestion() {
        // Lets the small-stage question begin.
        FileLogger.i(TAG, "showReadOnSmallStageQuestion is called currentQuestionView:$currentQuestionView")
        currentQuestionView?.showQuestion()
        hasShowSmallViewStage = true
    }

    /**
     * Mixing needs the session's MV URL, its cached file on disk and a small-stage question view;
     * if any is missing, mixing is skipped.
     */
    private fun startMixTaskForSmallStage() {
        FileLogger.i(TAG, "startTaskForSmallStage is called ")
        if (!TextUtils.isEmpty(currentSession.sessionBody.sessionMvUrl)) {
            val mvFile = ResourcePathCache.getResourceFile(currentSession.sessionBody.sessionMvUrl)
            if (mvFile != null && mvFile.exists()) {
                if (currentQuestionView is QReadOnSmallStageView) {
                    (currentQuestionView as? QReadOnSmallStageView)?.mixQuestionVideoAndAudio(mvFile.absolutePath)
                }
            }
        } else {
            FileLogger.i(TAG, "小舞台 currentSession.sessionBody.sessionMvUrl 为空")
        }
    }

    /**
     * The stone counter shows for every session except picture books and play-one-play.
     */
    override fun cloudEnterAnimEnd() {
        FileLogger.i(TAG, "cloudEnterAnimEnd: ")
        //绘本和一起玩环节不显示毛豆星星
        if (currentSession.sessionType != 6 && currentSession.sessionType != 14) {
            magicStoneNumber?.visibility = View.VISIBLE
            magicStoneImageView?.visibility = View.VISIBLE
        }
        currentQuestionView?.cloudEnterAnimEnd()
    }

    /**
     * Resumes the video view and sets the audio player to play; whichever player exists acts.
     */
    override fun startPlay() {
        FileLogger.i(TAG, "startPlay: checkAuthResult : $checkAuthResult")
        poemPlayer?.onResume()
        audioPlayer?.playWhenReady = true
    }

    /**
     * Pauses only the video, on the UI thread; the audio player keeps its state.
     */
    override fun stopPlay() {
        FileLogger.i(TAG, "stopPlay: ")
        runOnUiThread {
            poemPlayer?.pause()
        }
    }

    override fun useController(use: Boolean) {
        FileLogger.i(TAG, "useController: $use")
        poemPlayer?.setUseController(use)
    }

    /**
     * 0 when there is no video player.
     */
    override fun getCurrentPosition(): Long {
        return poemPlayer?.currentPosition ?: 0L
    }

    override fun hideLock() {
        poemPlayer?.hideLock()
    }

    /**
     * NewTV auth failure dialog; its middle button opens the result and closes.
     */
    private fun showNewTvDialog() {
        val dialog = ARouter.getInstance().build("/dialog/CommonStyleDialogFragment")
            .withString("style", "newtv_auth_fail_dialog")
            .navigation(this) as CommonStyleDialogFragment
        dialog.setBtnOnClickListener(object : BtnOnClickListener {
            override fun onMiddleClick(view: View?) {
                super.onMiddleClick(view)
                goToResult()
                finish()
            }
        })
        dialog.setOnDismissListener(object : DialogFragmentDismissListener {
            override fun onDismiss(which: Int, dialog: DialogInterface) {
            }
        })
        dialog.show(supportFragmentManager, "CommonStyleDialogFragment")
    }

    /**
     * Each call restarts an 8 s countdown: true arms it and false only cancels it. When it runs
     * out, the question is reported with 1 stone, empty voice fields and a duration of -1, then
     * finished.
     */
    override fun heartBeat(isHearting: Boolean) {
        FileLogger.i(TAG, "heartBeat qId : ${currentQuestion.qId}  qType : ${currentQuestion.qTypeId} isHearting : $isHearting")
        this.isHearting = isHearting
        heartBeatHandler.removeCallbacksAndMessages(null)
        if (isHearting) {
            heartBeatHandler.postDelayed({
                this.isHearting = false
                questionReport(
                    currentSession.sessionId,
                    AuthManager.getInstance().getUserId(),
                    currentQuestion.qId,
                    currentQuestion.qTypeId,
                    1,
                    "",
                    "",
                    "",
                    0,
                    -1L
                )
                onQuestionFinished(currentQuestion.qId, currentQuestion.qTypeId, 0, null)
            }, 8000L)
        }
    }

    override fun seekTo(position: Int) {
        poemPlayer?.seekTo(position)
    }

    private fun initThemeData() {
    }

    private fun initWebView() {
    }

    override fun setLastTempBackground(question: com.baijiahulian.maodou.course.resource.Question, needAnim: Boolean) {
    }

    override fun setLastTempBackgroundV3(question: Question, needAnim: Boolean) {
    }
}
