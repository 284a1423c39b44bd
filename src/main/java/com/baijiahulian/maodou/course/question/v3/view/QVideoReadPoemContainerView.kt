/*
 * Runs a session of video-driven read-aloud questions. A main video plays in the right panel,
 * child question views are built one at a time inside a container, and two ExoPlayer instances
 * play a second "MV" video and an error clip. showQuestion starts the main video, a 30 ms timer,
 * the camera preview and the first question. The timer switches between a full-width dialogue
 * layout and a narrow interactive layout as the main video passes each layout's startTime. Each
 * child reports back through the listener interfaces. onQuestionFinished works out a delay, queues
 * cropping of the recorded clip and, unless the question is the last, advances with next(); after
 * the last type-114 question it also queues a job that mixes all clips and audio. Handler message
 * 10011 closes the step, and the activity pause, resume and destroy hooks stop or restart the
 * timers and players.
 */
package com.baijiahulian.maodou.course.question.v3.view

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.app.JobIntentService
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.Observer
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.aliyun.player.IPlayer
import com.aliyun.player.alivcplayerexpand.widget.AliyunVodPlayerView
import com.aliyun.player.source.UrlSource
import com.ixtavan.ei.common.animation.playAnimWithoutSystemScaleValue
import com.ixtavan.ei.common.logging.FileLogger
import com.baijiahulian.maodou.ResourceIds.ViewIds
import com.baijiahulian.maodou.camera.viewmodel.CameraOperation
import com.baijiahulian.maodou.camera.viewmodel.PreviewState
import com.baijiahulian.maodou.course.SessionActivity
import com.baijiahulian.maodou.course.question2.BaseRegulation
import com.baijiahulian.maodou.course.question2.QuestionFactoryImpl
import com.baijiahulian.maodou.course.question2.RegulationParser
import com.baijiahulian.maodou.course.question2.ResourcePathCache
import com.baijiahulian.maodou.course.question.interfaces.IQuestionVideoAction
import com.baijiahulian.maodou.course.question.interfaces.IVideoReadPoemListener
import com.baijiahulian.maodou.course.question.interfaces.LoopOpusInterface
import com.baijiahulian.maodou.course.question.interfaces.LottiePlayListener
import com.baijiahulian.maodou.course.question.interfaces.QuestionListener
import com.baijiahulian.maodou.course.question.interfaces.RecordOpusInterface
import com.baijiahulian.maodou.course.question.interfaces.UploadOpusInterface
import com.baijiahulian.maodou.course.question.view.BaseQuestionView
import com.baijiahulian.maodou.course.resource.CourseLayout
import com.baijiahulian.maodou.course.resource.Question
import com.baijiahulian.maodou.course.resource.Session
import com.baijiahulian.maodou.course.service.MediaTaskService
import com.baijiahulian.maodou.ui.manager.CourseManager
import com.baijiahulian.maodou.ui.widgets.CustomPlayerView
import com.baijiahulian.maodou.utils.IAnimListener
import com.baijiahulian.maodou.utils.FileUtils
import com.baijiahulian.tvmaodou.R
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.video.spherical.SphericalGLSurfaceView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.video.VideoListener
import kotlinx.coroutines.runBlocking
import me.jessyan.autosize.utils.AutoSizeUtils
import java.io.File
import java.util.Timer
import java.util.TimerTask
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.math.min

class QVideoReadPoemContainerView : BaseQuestionView, IQuestionVideoAction, QuestionListener,
    IVideoReadPoemListener {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * Timed page layouts taken from the session body in onAdd. startTimer walks them in list
     * order, comparing each startTime against the main video position.
     */
    var layoutList: List<CourseLayout>? = null
    internal var currentLayout = -1//-1为未初始化 1全对话 2互动
    /**
     * Path last handed to mvPlayer.prepare. startPlayMvVideo compares against it so that resuming
     * the same MV file does not prepare it again.
     */
    internal var currentPlayingSource = ""

    /**
     * The layout most recently reached by the timer, set even when no switch happens.
     * onActivityResume reads its mvState to decide whether to restart the MV.
     */
    private var currentPageLayout: CourseLayout? = null

    private var opusId: Int = 0

    /**
     * Local cached path of the session MV, or an empty string when the resource is not cached. It
     * is used for MV playback and as "video_path" in the final mix job.
     */
    private var mvVideoPath = ""

    /**
     * Clip length per question id, computed in doVideoTask as crop end minus crop start. The final
     * mix sums these values, using 0.0 for any id that has no entry.
     */
    private val totalRecordDuring = mutableMapOf<Int, Double>()

    /**
     * Only the type-114 questions of the session, in questionList order. The crop end of each
     * entry is derived from the productTimestamp of the entry after it.
     */
    private val readPoemList = mutableListOf<Question>()
    /**
     * checkTimer re-seeks the main video after a restart; timer tracks layout changes. Both run
     * their tasks on Timer threads and reach the UI only through post.
     */
    private var checkTimer: Timer? = null
    private var timer: Timer? = null
    /**
     * Last state reported by the main player listener. State 6 is completion, and states 2 and 3
     * are logged as prepared and started.
     */
    private var currentMainPlayState = -1//主视频当前播放状态
    internal var logCount = 0


    companion object {
        private const val TAG = "QVideoReadPoemContainerView"
        var cameraPreviewWidth = -1;
        var cameraPreviewHeight = -1;
    }

    /**
     * Collects every type-114 question of the session into readPoemList, in order, after the base
     * class stores the session and question.
     */
    override fun setSessionAndQuestionV3(session: Session, question: Question) {
        super.setSessionAndQuestionV3(session, question)
        session.questionList.forEach {
            if (it.qTypeId == 114) {
                readPoemList.add(it)
            }
        }
    }

    /**
     * Prepares the players and hides the panels until showQuestion makes them visible. The main
     * player stays INVISIBLE until its state 2 callback fires. It also starts observing the camera
     * preview state and reads the layout list and MV path.
     */
    override fun onAdd(qPosition: Int, sPosition: Int, delayTime: Long) {
        super.onAdd(qPosition, sPosition, delayTime)
        FileLogger.d(TAG, "onAdd")
        initPlayer()
        (context as SessionActivity).cameraViewModel.previewState.observe(
            context as SessionActivity,
            CameraStateObserver)
        findViewById<ImageView>(ViewIds.leftTopBgImageView).visibility = View.INVISIBLE
        findViewById<ImageView>(ViewIds.leftBottomBgImageView).visibility = View.INVISIBLE

        findViewById<AliyunVodPlayerView>(ViewIds.rightMainPlayer).visibility = View.INVISIBLE

        findViewById<ImageView>(ViewIds.rightMainBgImageView).visibility = View.INVISIBLE

        layoutList = sessionV3.sessionBody.layoutList
        mvVideoPath =
            ResourcePathCache.getResourceFile(sessionV3.sessionBody.sessionMvUrl)?.absolutePath ?: ""
        FileLogger.d(TAG, "layoutList:${layoutList}   size:${layoutList?.size}")
        // Below Android O the camera's readyToPreview operation is posted 1000 ms later; on newer
        // versions it is posted for the next handler turn.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            questionHandler?.postDelayed({
                readyToPreview()
            }, 1000)
        } else {
            questionHandler?.post {
                readyToPreview()
            }
        }
    }

    /**
     * Makes the panels visible, then starts the main video and the layout timer. It schedules the
     * camera preview and shows the first question through next(), which moves the index from -1 to
     * 0.
     */
    override fun showQuestion() {
        super.showQuestion()
        FileLogger.d(TAG, "showQuestion")
        findViewById<ImageView>(ViewIds.leftTopBgImageView).visibility = View.VISIBLE
        findViewById<ImageView>(ViewIds.leftBottomBgImageView).visibility = View.VISIBLE
        findViewById<ImageView>(ViewIds.rightMainBgImageView).visibility = View.VISIBLE
        findViewById<FragmentContainerView>(ViewIds.fragment_container).visibility = View.VISIBLE

        currentSession = sessionV3
        startPlayMainVideo()
        //开始计时
        startTimer()
        // The preview start is delayed 2000 ms below Android O and 500 ms otherwise, after
        // readyToPreview has been sent in onAdd.
        questionHandler?.postDelayed(
            { startPreview() },
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) 2000L else 500L
        )

        next()
    }

    /**
     * Moves to the next child question. Once the index runs past the end, the step ends here only
     * if the main video has already completed.
     */
    fun next() {
        // A session with no questions ends the step at once through message 10011.
        if (sessionV3.questionList.isNullOrEmpty()) {
            questionHandler?.sendEmptyMessage(10011)
            return
        }
        // The old child is detached before the index is incremented, so that createQuestionView
        // reads the new index. On the first call nothing has been added yet.
        removeQuestionView()
        currentQuestionIndex++
        FileLogger.d(TAG, "currentQuestionIndex :$currentQuestionIndex .questionList.size:${sessionV3.questionList.size}")
        if (currentQuestionIndex >= sessionV3.questionList.size) {
            FileLogger.d(TAG, "所有题目已经结束，检查是否需要结束环节")
            // Past the last question, the step is ended here only if the main video has already
            // ended (state 6). Otherwise 10011 comes from the main player's state-6 listener.
            if (checkVideoFinished()) {
                questionHandler?.sendEmptyMessage(10011)
            }
        } else {
            addQuestionView(0)
        }
    }

    @Volatile
    internal var currentPosition: Long = 0

    private var currentQuestion: Question = Question()

    /**
     * Starts at -1 so that the first next() call shows question 0.
     */
    private var currentQuestionIndex = -1

    /** Whether the main video has played to its end (the player's state 6, completion) */
    fun checkVideoFinished(): Boolean {
        return currentMainPlayState == 6
    }

    /**
     * When the cloud exit animation ends, the initial views are hidden through the listener and
     * message 10010 is sent 500 ms later.
     */
    override fun cloudExitAnimEnd() {
        super.cloudExitAnimEnd()
        FileLogger.d(TAG, "cloudExitAnimEnd")

        qListener?.initViewGone(true)
        questionHandler?.sendEmptyMessageDelayed(10010, 500)
    }

    override fun getRecoveryMode(): Int {
        return qListener?.getRecoveryMode() ?: 0
    }

    /**
     * This callback and the ones that follow are relays: child questions call them on this
     * container, and it forwards the same arguments to its own qListener, doing nothing when
     * qListener is null.
     */
    override fun questionReport(
        sessionId: Int,
        uid: String,
        questionId: Int,
        qTypeId: Int,
        stoneVal: Int,
        xmlTojsonResult: String,
        audioFileName: String,
        requestId: String,
        score: Int,
        learnDuring: Long
    ) {
        FileLogger.d(TAG, "questionReport score:$score audioFileName:$audioFileName")
        qListener?.questionReport(
            sessionId,
            uid,
            questionId,
            qTypeId,
            stoneVal,
            xmlTojsonResult,
            audioFileName,
            requestId,
            score,
            learnDuring
        )
    }

    override fun uploadFile(file: File) {
        qListener?.uploadFile(file)
    }

    override fun uploadOpus(
        opusFile: File,
        videoDuration: String,
        starVal: Int,
        evaluateRequestId: String,
        uploadInterface: UploadOpusInterface?,
        externData: String?,
        errorCount: Int,
        hintCount: Int,
        learnDuring: Int,
        isNewRecord: Boolean
    ) {
        qListener?.uploadOpus(
            opusFile,
            videoDuration,
            starVal,
            evaluateRequestId,
            uploadInterface,
            externData,
            errorCount,
            hintCount,
            learnDuring,
            isNewRecord
        )
    }

    override fun loopOpus(requestId: String, loopOpusInterface: LoopOpusInterface) {
        qListener?.loopOpus(requestId, loopOpusInterface)
    }

    override fun hasRecordOpus(recordOpusInterface: RecordOpusInterface) {
        qListener?.hasRecordOpus(recordOpusInterface)
    }

    override fun setRootViewBg(drawable: Drawable) {
        qListener?.setRootViewBg(drawable)
    }

    override fun setRootViewBg(resId: Int) {
        qListener?.setRootViewBg(resId)
    }

    override fun setRootViewBgWithColor(color: Int) {
        qListener?.setRootViewBgWithColor(color)
    }

    override fun onQuestionStart() {
        qListener?.onQuestionStart()
    }

    private var currentQuestionView: BaseQuestionView? = null
    /**
     * Builds the child view for the current index through the question factory and wires this
     * container as its question and video-action listener. The two read-aloud view types also get
     * this container as their read listener.
     */
    override fun createQuestionView(changedSession: Boolean, forceToCreateType: Int) {
        // currentQuestion is replaced here on every next(). For that reason onQuestionFinished
        // captures the finished type before calling next().
        currentQuestion = sessionV3.questionList[currentQuestionIndex]
        currentQuestionView =
            QuestionFactoryImpl.getInstance().getBaseQuestionView(context, currentQuestion.qTypeId)
        FileLogger.d(TAG, "currentQuestionView:$currentQuestionView")
        currentQuestionView?.setQuestionListener(this)
        currentQuestionView?.setVideoActionListener(this)
        if (currentQuestionView is QVideoReadPoemView) {
            (currentQuestionView as QVideoReadPoemView).videoReadListener = this
        }
        if (currentQuestionView is QLightInteractionView) {
            (currentQuestionView as QLightInteractionView).setVideoReadListener(this)
        }
        currentQuestionView?.setSessionAndQuestionV3(
            sessionV3,
            sessionV3.questionList[currentQuestionIndex]
        )
    }

    /**
     * Creates the child, adds it to the container and starts it with onAdd(index, 1, 0).
     */
    override fun addQuestionView(delay: Long) {
        createQuestionView(false, 0)
        // A background colour of 0 is fully transparent, so the videos behind the container stay
        // visible.
        currentQuestionView?.setBackgroundColor(0)
        findViewById<FrameLayout>(ViewIds.videoQuestionContainerView).addView(
            currentQuestionView
        )
        FileLogger.d(TAG, "addQuestionView currentQuestionIndex:$currentQuestionIndex")
        currentQuestionView?.onAdd(
            currentQuestionIndex,
            1,
            0
        )
    }

    /**
     * After a recording stops, the camera preview is restarted once the given delay has passed.
     */
    override fun stopRecordVideo(delay: Long) {
        questionHandler?.postDelayed({ startPreview() }, delay)
    }

    /**
     * Detaches the listener, releases the child, removes it from the container and then calls
     * onRemoved, in that order.
     */
    override fun removeQuestionView() {
        currentQuestionView?.removeQuestionListener()
        currentQuestionView?.releaseQuestion()
        findViewById<FrameLayout>(ViewIds.videoQuestionContainerView).removeView(
            currentQuestionView
        )
        currentQuestionView?.onRemoved()
    }

    /**
     * Configures the right main player with no control view, a cover image and aspect-fill
     * scaling. It then builds one ExoPlayer for the MV panel and one for the left error panel.
     */
    private fun initPlayer() {
        findViewById<AliyunVodPlayerView>(ViewIds.rightMainPlayer).setAddControlView(false)
        findViewById<AliyunVodPlayerView>(ViewIds.rightMainPlayer).setCoverResource(R.drawable.video_cover)
        findViewById<AliyunVodPlayerView>(ViewIds.rightMainPlayer).setScaleMode(IPlayer.ScaleMode.SCALE_ASPECT_FILL)

        mvPlayer = SimpleExoPlayer.Builder(context).build()
        findViewById<CustomPlayerView>(ViewIds.rightMvPlayer).player = mvPlayer

        errorPlayer = SimpleExoPlayer.Builder(context).build()
        findViewById<CustomPlayerView>(ViewIds.leftErrorPlayer).player = errorPlayer
        errorPlayer?.addListener(errPlayListener)
        // The error cover shown in playErrorUrl is hidden only once the first frame of the error
        // video has been rendered.
        errorPlayer?.addVideoListener(object : VideoListener {
            override fun onRenderedFirstFrame() {
                super.onRenderedFirstFrame()
                FileLogger.d(TAG, "错误视频第一帧完成")
                findViewById<ImageView>(ViewIds.errorCover).visibility = View.GONE
            }
        })
    }

    override fun onActivityRestart() {
        super.onActivityRestart()
        currentQuestionView?.onActivityRestart()


        FileLogger.d(TAG, "onActivityRestart")
    }

    /**
     * Pauses the main player, the MV player, the error player and the child, and stops the
     * seek-check timer. The layout timer keeps running.
     */
    override fun onActivityPause() {
        super.onActivityPause()
        FileLogger.d(TAG, "onActivityPause")
        findViewById<AliyunVodPlayerView>(ViewIds.rightMainPlayer).pause()
        cancelCheckTimer()
        errorPlayer?.playWhenReady = false
        mvPlayer?.playWhenReady = false
        currentQuestionView?.onActivityPause()
        // Clears every pending post on the handler. Any doVideoTask, next-step message or preview
        // start that was scheduled but has not run yet is dropped, not deferred.
        questionHandler?.removeCallbacksAndMessages(null)


    }

    /**
     * Resumes the child and the main player. The MV is restarted only if a page layout has already
     * been reached and its mvState is 1. Then fixUi restores the interactive width if needed.
     */
    override fun onActivityResume() {
        super.onActivityResume()
        FileLogger.d(TAG, "onActivityResume")

        currentQuestionView?.onActivityResume()
        findViewById<AliyunVodPlayerView>(ViewIds.rightMainPlayer).onResume()
        if (currentPageLayout != null) {
            FileLogger.log(TAG, "已经播放mv了")
            if (currentPageLayout!!.mvState == 1) {
                startPlayMvVideo(currentPageLayout!!)
            }
        }
        fixUi()
    }

    /**
     * Stops both timers on top of the base release.
     */
    override fun releaseQuestion() {
        super.releaseQuestion()
        cancelTimer()
        cancelCheckTimer()
    }

    /**
     * Tears down in order: child view, timers, the MV player, the main player and the error
     * player. Each ExoPlayer is stopped before it is released.
     */
    override fun onActivityDestroy() {
        super.onActivityDestroy()
        removeQuestionView()
        cancelTimer()
        cancelCheckTimer()
        mvPlayer?.playWhenReady = false
        mvPlayer?.release()
        findViewById<AliyunVodPlayerView>(ViewIds.rightMainPlayer).onDestroy()
        errorPlayer?.playWhenReady = false
        errorPlayer?.release()
    }


    private var mvPlaybackState = -1

    /**
     * With an empty session video URL only a log line is written, and no listener or source is
     * set. Otherwise the listener is set before the local file starts, so that no state change is
     * missed.
     */
    private fun startPlayMainVideo() {
        FileLogger.d(TAG, "startPlayMainVideo")
        if (!TextUtils.isEmpty(sessionV3.sessionBody.sessionVideoUrl)) {
            findViewById<AliyunVodPlayerView>(ViewIds.rightMainPlayer).setOnPlayStateChangedListener(object:
                AliyunVodPlayerView.OnPlayStateChangedListener {
                override fun onPlayStateChanged(newState: Int) {
                    // Every state is recorded first, so that checkVideoFinished and the seek-check
                    // timer see the newest one.
                    currentMainPlayState = newState
                    // Completion ends the step. next() relies on this path when questions are
                    // still running at the moment the main video completes.
                    if (newState == 6) {
                        FileLogger.d(TAG, "主视频播放完成")
                        questionHandler?.sendEmptyMessage(10011)
                    }
                    // The player was hidden in onAdd and becomes visible only once it is prepared.
                    if (newState == 2) {
                        FileLogger.d(TAG, "主视频prepared")
                        findViewById<AliyunVodPlayerView>(ViewIds.rightMainPlayer).visibility =
                            View.VISIBLE
                    }
                    // The left main cover is removed on start only in the interactive layout
                    // (currentLayout 2).
                    if (newState == 3) {
                        FileLogger.d(TAG, "主视频started")
                        if (currentLayout == 2) {
                            findViewById<ImageView>(ViewIds.leftMainCover).visibility =
                                View.GONE
                        }
                    }
                }
            })

            // The source URI is the local cached path from getMainVideoPath, and the video plays
            // once with no loop.
            val localSource = UrlSource()
            localSource.setUri(getMainVideoPath())
            findViewById<AliyunVodPlayerView>(ViewIds.rightMainPlayer).setLocalSource(localSource)
            findViewById<AliyunVodPlayerView>(ViewIds.rightMainPlayer).setLoop(false)
            findViewById<AliyunVodPlayerView>(ViewIds.rightMainPlayer).start()
        } else {
            FileLogger.d(TAG, "主视频文件不存在")
        }
    }

    internal var mvPlayer: SimpleExoPlayer? = null
    internal var currentMainVideoZ = 0f//视频当前的高度
    internal var transparentLeftTopView: ImageView? = null
    internal var errorPlayer: SimpleExoPlayer? = null
    private var currentSession: Session = Session()
    internal var currentErrorUrl = ""
    /**
     * Posted to the UI thread because it is also reached from the timer's posted calls and from
     * onActivityResume. It shows the MV panel and plays the MV.
     */
    private fun startPlayMvVideo(layout: CourseLayout) {
        post {
            findViewById<CustomPlayerView>(ViewIds.rightMvPlayer).visibility = View.VISIBLE
            // Preparing is skipped when the same file is already loaded. Because of that, a
            // repeated call only resumes with playWhenReady instead of reloading the file.
            if (currentPlayingSource != mvVideoPath) {
                currentPlayingSource = mvVideoPath
                mvPlayer?.prepare(createTestSource(mvVideoPath))
            }
            mvPlayer?.playWhenReady = true
        }
    }

    // when the error video ends, the main video takes over again
    private var errPlayListener = object : Player.EventListener {
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            if (playbackState == Player.STATE_ENDED) {
                // Clearing currentErrorUrl marks that no error clip is playing. The error panel is
                // then hidden and the main video restarts from its current position.
                currentErrorUrl = ""
                findViewById<CustomPlayerView>(ViewIds.leftErrorPlayer).visibility = View.GONE
                findViewById<AliyunVodPlayerView>(ViewIds.rightMainPlayer).visibility = View.VISIBLE
                findViewById<AliyunVodPlayerView>(ViewIds.rightMainPlayer).start()
            }
        }
    }

    /**
     * Dialogue layout: pauses and hides the MV, stretches the main player to the full width and
     * fades it in from alpha 0 to 1.
     */
    private fun showDialogueLayout() {
        currentLayout = 1
        post {
            mvPlayer?.playWhenReady = false
            findViewById<CustomPlayerView>(ViewIds.rightMvPlayer).visibility = View.GONE
            val mainPlayer = findViewById<AliyunVodPlayerView>(ViewIds.rightMainPlayer)
            val params = mainPlayer.layoutParams
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            mainPlayer.layoutParams = params
            mainPlayer.alpha = 0f
            mainPlayer.animate().alpha(1f).start()
        }
    }

    private fun showDialogueLayoutWithOutAnim() {
        currentLayout = 1
        post {
            mvPlayer?.playWhenReady = false
            findViewById<CustomPlayerView>(ViewIds.rightMvPlayer).visibility = View.GONE
            val mainPlayer = findViewById<AliyunVodPlayerView>(ViewIds.rightMainPlayer)
            val params = mainPlayer.layoutParams
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            mainPlayer.layoutParams = params
        }
    }

    /**
     * Interactive layout: shows the MV panel, narrows the main player to 162 dp and fades it in.
     */
    private fun showInteractiveLayout() {
        currentLayout = 2
        post {
            findViewById<CustomPlayerView>(ViewIds.rightMvPlayer).visibility = View.VISIBLE
            val mainPlayer = findViewById<AliyunVodPlayerView>(ViewIds.rightMainPlayer)
            val params = mainPlayer.layoutParams
            // The width is converted with AutoSizeUtils. fixUi compares against the same converted
            // value to detect this layout.
            params.width = AutoSizeUtils.dp2px(context, 162f)
            mainPlayer.layoutParams = params
            mainPlayer.alpha = 0f
            mainPlayer.animate().alpha(1f).start()
        }
    }

    private fun showInteractiveLayoutWithOutAnim() {
        currentLayout = 2
        post {
            findViewById<CustomPlayerView>(ViewIds.rightMvPlayer).visibility = View.VISIBLE
            val mainPlayer = findViewById<AliyunVodPlayerView>(ViewIds.rightMainPlayer)
            val params = mainPlayer.layoutParams
            params.width = AutoSizeUtils.dp2px(context, 162f)
            mainPlayer.layoutParams = params
        }
    }

    /**
     * Re-applies the interactive layout after a resume if the main player lost its narrow width.
     * It does nothing when the width already matches or when the layout is dialogue or not set
     * yet.
     */
    private fun fixUi() {
        FileLogger.d(TAG, "fix ui")
        if (findViewById<AliyunVodPlayerView>(ViewIds.rightMainPlayer).layoutParams.width == AutoSizeUtils.dp2px(
                context,
                162f
            )
        ) {
            return
        }
        // Any currentLayout other than 1 or -1 is treated as interactive.
        if (currentLayout != 1 && currentLayout != -1) {
            showInteractiveLayout()
        }
    }

    /**
     * With needPlay true the signal Lottie is shown and loops without end from the bundled asset
     * folder; with false it is cancelled and hidden.
     */
    internal fun playSignalLottie(needPlay: Boolean) {
        FileLogger.d(TAG, "playSignalLottie called needPlay:$needPlay")
        if (needPlay) {
            findViewById<LottieAnimationView>(ViewIds.lampLottie).visibility = View.VISIBLE
            findViewById<LottieAnimationView>(ViewIds.lampLottie).repeatCount =
                LottieDrawable.INFINITE
            findViewById<LottieAnimationView>(ViewIds.lampLottie).setImageAssetsFolder("video_read_poem/signal/images")
            findViewById<LottieAnimationView>(ViewIds.lampLottie).setAnimation("video_read_poem/signal/signal.json")
            findViewById<LottieAnimationView>(ViewIds.lampLottie).playAnimWithoutSystemScaleValue(
                findViewById(ViewIds.lampLottie)
            )
        } else {
            findViewById<LottieAnimationView>(ViewIds.lampLottie).cancelAnimation()
            findViewById<LottieAnimationView>(ViewIds.lampLottie).visibility = View.GONE
        }
    }

    /**
     * All arguments are ignored. One second after the call, the child's exit transition starts.
     */
    override fun showMagicStoneLottie(
        selectErrorNumber: Int,
        voiceResult: String,
        voiceUrl: String,
        requestId: String,
        learnDuring: Int,
        during: Long,
        needChangeMagicStoneLottie: Boolean
    ) {
        FileLogger.d(TAG,"showMagicStoneLottie() called")
        questionHandler?.postDelayed(
            { doGoneWhenMagicLottieFinished() },
            1000
        )
    }

    /**
     * Plays the child's transfer animation and, once it ends, hides the child and reports it
     * finished with star 0 and null data.
     */
    private fun doGoneWhenMagicLottieFinished() {
        FileLogger.d(TAG, "doGoneWhenMagicLottieFinished")
        currentQuestionView?.transferAnim(false, object :
            IAnimListener {
            override fun onAnimEnd() {
                currentQuestionView?.visibility = View.GONE
                // With null data, onQuestionFinished uses the 6000 ms default delay, takes the
                // not-last path and calls next(). The scheduled doVideoTask then does nothing,
                // because only a Bundle triggers cropping.
                onQuestionFinished(
                    currentQuestion.qId,
                    currentQuestion.qTypeId,
                    0,
                    null
                )
            }

            override fun onAnimStart() {
            }

        })
    }

    override fun initViewGone(isGone: Boolean) {
        qListener?.initViewGone(isGone)
    }

    /**
     * Unlike getNextQuestionV3, this one defers to the listener and returns a fresh Question()
     * when there is no listener.
     */
    override fun getNextQuestion(id: Int): Question {
        return qListener?.getNextQuestion(id) ?: Question()
    }

    /**
     * Returns the question after the first one whose qId matches. Example: ids [5, 7, 9] and id 7
     * give question 9. A match on the last item, or no match at all, gives a fresh Question().
     */
    override fun getNextQuestionV3(id: Int): Question {
        for (index in sessionV3.questionList.indices) {
            if (sessionV3.questionList[index].qId == id && sessionV3.questionList.size > (index + 1)) {
                return sessionV3.questionList[index + 1]
            }
        }
        return Question()
    }

    override fun setLastTempBackground(question: Question, needAnim: Boolean) {
        qListener?.setLastTempBackground(question, needAnim)
    }

    override fun setLastTempBackgroundV3(question: Question, needAnim: Boolean) {
        qListener?.setLastTempBackgroundV3(question, needAnim)
    }


    override fun selectRightPlayLottie(position: Rect, listener: LottiePlayListener?) {
        qListener?.selectRightPlayLottie(position, listener)
    }

    override fun getMagicNumPosition(): MutableList<Int>? {
        return qListener?.getMagicNumPosition()
    }

    /**
     * 启动定时器
     */
    private fun startTimer() {
        FileLogger.d(TAG,"startTimer() called")
        // Any previous timer is cancelled first, so a second showQuestion never leaves two
        // trackers switching layouts.
        cancelTimer()
        // A 1-based cursor into layoutList, captured by the task. Each tick can advance it by at
        // most one layout.
        var layoutIndex = 1
        timer = Timer()
        // follows the main video and switches the page layout when its time is reached
        timer!!.schedule(object : TimerTask() {
            override fun run() {
                currentPosition = getCurrentPosition()
                // The task returns on every tick while layoutList is null. Once the cursor passes
                // the last layout, every later tick returns early.
                val layouts = layoutList ?: return
                if (layoutIndex > layouts.size) {
                    return
                }
                val index = layoutIndex - 1
                // Example: startTimes [0, 12000, 30000] in the main player's position units. At
                // position 0 layout 0 is applied; at 12000 or later, layout 1. At 30000 or later,
                // layout 2, and the cursor becomes 4.
                if (currentPosition >= layouts[index].startTime) {
                    layoutIndex++
                    post { realChangePageLayout(index) }
                }
            }
        }, 0, 30)
    }

    /**
     * 停止定时器
     */
    private fun cancelTimer() {
        // Cancels and clears the layout timer. It does nothing when none is running.
        FileLogger.d(TAG,"cancelTimer() called")
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }
    }

    /**
     * Asks the camera view model to start the preview with operation 0; readyToPreview sends
     * operation 100.
     */
    internal fun startPreview() {
        FileLogger.d(TAG, "startPreview")
        (context as SessionActivity).cameraViewModel.sendOperation(CameraOperation(0))
    }

    internal fun readyToPreview() {
        FileLogger.d(TAG, "readyToPreview")
        (context as SessionActivity).cameraViewModel.sendOperation(CameraOperation(100))
    }

    /**
     * Applies layout index from layoutList on the UI thread. It returns true when the layout type
     * changed and false when it stayed the same.
     */
    internal fun realChangePageLayout(index: Int): Boolean {
        currentPageLayout = layoutList!![index]
        // For an unchanged type 2 layout the MV is still restarted, so a new interactive page
        // resumes MV playback.
        if (currentLayout == layoutList!![index].layoutType) {
            FileLogger.d(TAG, "需要切换的布局和目前的一样，不进行切换")
            if (currentLayout == 2) {
                startPlayMvVideo(layoutList!![index])
            }
            return false
        }
        FileLogger.d(TAG, "需要切换的布局和目前的不一样，进行切换")
        // Type 1 switches to dialogue; every other type switches to interactive and starts the MV.
        if (layoutList!![index].layoutType == 1) {
            FileLogger.d(TAG, "切换对话排版")
            showDialogueLayout()
        } else {
            FileLogger.d(TAG, "切换互动排版")
            showInteractiveLayout()
            startPlayMvVideo(layoutList!![index])
        }
        return true
    }

    override fun questionNeedGuideFocus(need: Boolean) {
        qListener?.questionNeedGuideFocus(need)
    }

    override fun resetFocusGuideView(focus: View) {
        qListener?.resetFocusGuideView(focus)
    }

    /**
     * These video actions forward to videoListener, except seekTo, which does nothing.
     */
    override fun startPlay() {
        videoListener?.startPlay()
    }

    override fun stopPlay() {
        videoListener?.stopPlay()
    }

    override fun seekTo(position: Int) {
    }

    override fun useController(use: Boolean) {
        videoListener?.useController(use)
    }

    /**
     * Reads the main player position as a Long, falling back to 0 when the view or its position is
     * null. This is the value the layout timer compares with each startTime.
     */
    override fun getCurrentPosition(): Long {
        return findViewById<AliyunVodPlayerView>(ViewIds.rightMainPlayer)?.currentPosition?.toLong() ?: 0L
    }

    override fun hideLock() {
        videoListener?.hideLock()
    }

    private fun createMediaSource(resourcePath: String): ProgressiveMediaSource {
        FileLogger.d(TAG, "createMediaSource : $resourcePath")
        val uri = Uri.parse(resourcePath)
        return createMediaSource(uri)
    }

    /**
     * Builds a progressive source for a local path or URI. It uses a default data source with a
     * bandwidth meter, and the user agent is built from the application info name.
     */
    internal fun createTestSource(resourcePath: String): MediaSource {
        val bandwidthMeter = DefaultBandwidthMeter.Builder(context).build()
        return ProgressiveMediaSource.Factory(
            DefaultDataSourceFactory(
                context,
                Util.getUserAgent(
                    context,
                    context.applicationInfo.name
                ),
                bandwidthMeter
            ),
            DefaultExtractorsFactory()
        ).createMediaSource(Uri.parse(resourcePath))
    }

    private fun createMediaSource(resourceUri: Uri): ProgressiveMediaSource {
        val dataSourceFactory = DefaultDataSourceFactory(
            context, Util.getUserAgent(
                context, resources.getString(
                    R.string.app_name
                )
            )
        )
        return ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(resourceUri)
    }

    private fun createNetMediaSource(url: String): ProgressiveMediaSource {
        FileLogger.d(TAG, "createNetMediaSource : $url")
        val uri = Uri.parse(url)
        val dataSourceFactory = DefaultHttpDataSourceFactory(
            "user-agent"
        )
        return ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
    }

    /**
     * Pauses and hides the main video and shows the error panel with its cover. It then plays the
     * cached error clip, and errPlayListener restarts the main video when the clip ends.
     */
    internal fun playErrorUrl(errorUrl: String) {
        findViewById<AliyunVodPlayerView>(ViewIds.rightMainPlayer).pause()
        findViewById<AliyunVodPlayerView>(ViewIds.rightMainPlayer).visibility = View.INVISIBLE
        findViewById<CustomPlayerView>(ViewIds.leftErrorPlayer).visibility = View.VISIBLE
        findViewById<ImageView>(ViewIds.errorCover).visibility = View.VISIBLE
        val file = ResourcePathCache.getResourceFile(errorUrl)
        if (file != null) {
            // When the error panel renders through a spherical GL surface, that view is resumed
            // before playback starts.
            if (findViewById<CustomPlayerView>(ViewIds.leftErrorPlayer).videoSurfaceView is SphericalGLSurfaceView) {
                findViewById<CustomPlayerView>(ViewIds.leftErrorPlayer).onResume()
            }

            FileLogger.d(
                TAG,
                "错误视频地址：${file.absolutePath}"
            )
            errorPlayer?.prepare(createTestSource(file.absolutePath))
            errorPlayer?.playWhenReady = true
        } else {
            // When the clip is not cached, only a log line is written and nothing is prepared.
            FileLogger.d(TAG, "错误场景文件不存在 errorUrl:$errorUrl")
        }
    }

    /**
     * Posted to the UI thread. An error restart plays the error clip first. In both cases the seek
     * check is set up with isPlaying true only when there is no error.
     */
    override fun reStartQuestion(errorUrl: String, timeStamp: Long, isError: Boolean) {
        post {
            currentErrorUrl = errorUrl
            if (isError) {
                playErrorUrl(errorUrl)
            }
            checkMainVideoIsRightPosition(timeStamp, !isError)
        }
    }

    //定时器 每隔一段时间检查主视频的进度
    internal fun checkMainVideoIsRightPosition(timeStamp: Long, isPlaying: Boolean) {
        FileLogger.d(TAG, "checkMainVideoIsRightPosition timeStamp:$timeStamp")
        // Any earlier check timer is cancelled so that only one seeks the main video at a time.
        cancelCheckTimer()
        checkTimer = Timer()
        // The first check runs after 2000 ms and then repeats every 500 ms, each time posting a
        // seek to timeStamp.
        checkTimer?.schedule(object : TimerTask() {
            override fun run() {
                // The task stops itself on the first run when isPlaying is false, for example
                // during an error clip. Otherwise it stops once the main player reports state 3.
                if (!isPlaying || currentMainPlayState == 3) {
                    cancelCheckTimer()
                    return
                }
                post { seekMainVideoTime(timeStamp) }
            }
        }, 2000, 500)
    }

    internal fun cancelCheckTimer() {
        FileLogger.d(TAG, "cancelCheckTimer")
        checkTimer?.cancel()
    }

    /**
     * Pause, seek, start. The timestamp is narrowed to Int for the player's seekTo.
     */
    override fun seekMainVideoTime(timeStamp: Long) {
        FileLogger.d(TAG, "seekMainVideoTime timeStamp:$timeStamp")
        findViewById<AliyunVodPlayerView>(ViewIds.rightMainPlayer).pause()
        findViewById<AliyunVodPlayerView>(ViewIds.rightMainPlayer).seekTo(timeStamp.toInt())
        findViewById<AliyunVodPlayerView>(ViewIds.rightMainPlayer).start()
    }

    override fun startRecordVideo(question: Question) {
        //找到要存储的地址
        //创建文件夹
        val targetPath = FileUtils.RecordFileCache.getRecordVideoPath(question)
        // The record path is computed for the question, and its parent folder is created before
        // the camera is sent operation 2 with that same path.
        val root = File(targetPath)
        if (!root.parentFile.exists()) {
            root.parentFile.mkdirs()
        }
        (context as SessionActivity).cameraViewModel.sendOperation(
            CameraOperation(
                2,
                FileUtils.RecordFileCache.getRecordVideoPath(question)
            )
        )
    }

    private fun finishQuestion() {
    }

    override fun getLayoutId(): Int {
        return R.layout.q_video_read_poem_container_layout
    }

    override fun onQuestionFinished(
        qId: Int,
        qType: Int,
        star: Int,
        data: Any?
    ) {
        // Works out how long to wait before processing the finished question's recording. A real
        // next question waits until shortly before its regulation startTime; the last question
        // waits until shortly before the main video's end.
        FileLogger.d(TAG, "onQuestionFinished $qId $qType $star $data")
        // getNextQuestionV3 never returns null. When nothing follows, it returns a fresh
        // Question(), and only a non-zero qTypeId takes the regulation path.
        val nextQuestion = getNextQuestionV3(qId)
        val delayTime: Long
        if (nextQuestion != null && nextQuestion.qTypeId != 0) {
            val nextRegulation =
                RegulationParser.parseRegulation(
                    nextQuestion,
                    BaseRegulation.RVideoReadPoem()
                ) as BaseRegulation.RVideoReadPoem
            FileLogger.d(TAG, "onQuestionFinished nextRegulation : $nextRegulation ")
            // A startTime of -1 from the parsed regulation means none is set, and 6000 is used.
            delayTime = if (nextRegulation.startTime != -1L) {
                if (currentQuestion.qTypeId == 114 && data != null && data is Bundle) {
                    val currentTime = data.getLong(
                        "record_end_time"
                    )
                    FileLogger.d(TAG, "onQuestionFinished currentTime : $currentTime ")
                    // Example: next startTime 20000 and record_end_time 17000 give 20000 - 17000 -
                    // 1000 = 2000.
                    nextRegulation.startTime - currentTime - 1000
                } else {
                    6000
                }
            } else {
                6000
            }
        } else {
            // With no next question, a type-114 result with a Bundle waits until 1000 before the
            // main video's duration; every other case uses 6000.
            delayTime = if (currentQuestion.qTypeId == 114 && data != null && data is Bundle) {
                val currentTime = data.getLong(
                    "record_end_time"
                )
                val mainDelay =
                    findViewById<AliyunVodPlayerView>(ViewIds.rightMainPlayer).duration - currentTime - 1000
                FileLogger.d(
                    TAG,
                    "onQuestionFinished rightMainPlayer.duration : ${findViewById<AliyunVodPlayerView>(ViewIds.rightMainPlayer).duration} "
                )
                mainDelay
            } else {
                6000
            }
        }

        // Negative delays become 0 and the delay is capped at 6000. Examples: -500 becomes 0, 2000
        // stays 2000, 9000 becomes 6000.
        val minDuration = min(if (delayTime < 0) 0L else delayTime, 6000L)
        FileLogger.d(TAG, "onQuestionFinished delayTime : $minDuration ")
        // "is_last" is read only from a Bundle; any other data counts as not last.
        val isLast = if (data != null && data is Bundle) {
            data.getBoolean("is_last")
        } else false//是否是本轮的最后一题
        FileLogger.d(TAG, "isLast : $isLast")
        // On the last question next() is not called. The posted doVideoTask(data) can therefore
        // still read currentQuestion's type when it runs.
        if (isLast) {
            questionHandler?.postDelayed(
                {
                    doVideoTask(data)
                }, minDuration
            )
        } else {
            // The finished type is captured now, because next() replaces currentQuestion before
            // the delayed task runs.
            val finishedType = currentQuestion.qTypeId
            questionHandler?.postDelayed(
                {
                    doVideoTask(data, finishedType)
                }, minDuration
            )
            next()
        }
    }

    /**
     * Uses the type of whatever currentQuestion is at run time.
     */
    internal fun doVideoTask(data: Any?) {
        doVideoTask(data, currentQuestion.qTypeId)
    }

    /**
     * Runs only for a finished type-114 question whose data is a Bundle. It writes "crop_time"
     * into that Bundle, queues the crop job and, on the last question, queues the mix job.
     */
    private fun doVideoTask(data: Any?, finishedType: Int) {
        if (finishedType == 114 && data != null && data is Bundle) {
            val isLast = data.getBoolean(
                "is_last"
            )//是否是本轮最后一题
            val currentQuestionId = data.getInt(
                "question_id"
            )
            // Finds the finished question in readPoemList by "question_id" and stops at the first
            // match.
            for (index in readPoemList.indices) {
                if (readPoemList[index].qId != currentQuestionId) continue
                FileLogger.d(
                    TAG,
                    "current question : $currentQuestionId  q : ${readPoemList[index]}   i :$index"
                )
                try {
                    val cutVideoStart = data.getDouble(
                        "crop_start_time"
                    )
                    val delay = data.getDouble("delay_time")
                    // The next read-aloud question's productTimestamp, divided by 1000, bounds
                    // this clip. The last question has no successor and gets -1.0.
                    val lastDelay = if (readPoemList.size > (index + 1)) {
                        readPoemList[index + 1].productTimestamp.toLong().toDouble() / 1000
                    } else {
                        //最后一题
                        -1.0
                    }
                    // Example: crop_start_time 3.0, delay_time 5.0 and a next productTimestamp
                    // "12000" give lastDelay 12.0 and an end of 3.0 + (12.0 - 5.0) = 10.0. The
                    // last question ends at start + 6.
                    val cutVideoEnd = if (lastDelay != -1.0) {
                        cutVideoStart + (lastDelay - delay)
                    } else {
                        cutVideoStart + 6
                    }

                    // "crop_time" holds the computed end value, not a length. The length goes into
                    // totalRecordDuring instead.
                    data.putDouble(
                        "crop_time",
                        cutVideoEnd
                    )
                    FileLogger.d(
                        TAG,
                        "cut video start : $cutVideoStart end : $cutVideoEnd  lastDelay : $lastDelay  delay $delay"
                    )
                    totalRecordDuring[currentQuestionId] = cutVideoEnd - cutVideoStart
                } catch (e: Exception) {
                    FileLogger.d(TAG, e.message.toString())
                }
                break
            }

            // A question with no computed end, for example after an exception or with no match in
            // readPoemList, gets 6.0 unless it is the last one.
            if (!data.containsKey("crop_time") && !isLast) {
                data.putDouble("crop_time", 6.0)
                totalRecordDuring[currentQuestionId] = 6.0
            }
            // The crop job is queued even when "crop_time" is still unset, as happens on the last
            // question after a failure.
            cropQuestionVideoAndAudio(data)
            // On the last question, all read-aloud clips and audio files are gathered into one mix
            // job.
            if (isLast) {
                //自动合成视频混合语音
                val mixBundle = Bundle()
                mixBundle.putString("task", "read_poem")
                mixBundle.putString("video_path", mvVideoPath)

                val videoList = arrayListOf<String>()
                val audioList = arrayListOf<String>()
                var videoDuration = 0.0
                readPoemList.forEach {
                    videoList.add(
                        FileUtils.RecordFileCache.getVideoPath(
                            it.qId,
                            it.qTypeId
                        )
                    )
                    audioList.add(FileUtils.RecordFileCache.getAudioPath(it))
                    // The total length adds the stored length of each read-aloud question, in
                    // readPoemList order; a question without a stored length adds 0.0.
                    videoDuration += (totalRecordDuring[it.qId] ?: 0.0)
                }
                mixBundle.putDouble("video_total_during", videoDuration)
                mixBundle.putStringArrayList("video_path_list", videoList)
                mixBundle.putStringArrayList("audio_path", audioList)
                mixBundle.putInt("type", 2)
                var delayTime = 0.0
                // "delay_time" is the first read-aloud question's productTimestamp divided by
                // 1000. It is added only when that timestamp is non-empty, and it stays 0.0 when
                // parsing fails.
                if (readPoemList.isNotEmpty() && readPoemList[0].productTimestamp.isNotEmpty()) {
                    try {
                        delayTime = readPoemList[0].productTimestamp.toLong().toDouble() / 1000
                    } catch (e: Exception) {
                        FileLogger.d(TAG, e.message.toString())
                    }
                    mixBundle.putDouble("delay_time", delayTime)
                }
                // The opus id comes from the session stored in showQuestion, and the course id
                // from CourseManager.
                mixBundle.putInt("opus_id", currentSession.opusId)
                mixBundle.putInt("course_id", CourseManager.getInstance().courseId)
                mixQuestionVideoAndAudio(mixBundle)
            }
        }
    }

    /**
     * Queues the bundle to MediaTaskService through JobIntentService with job id 1. The bundle
     * travels as the "bundle" extra.
     */
    private fun cropQuestionVideoAndAudio(bundle: Bundle) {
        FileLogger.d(TAG, "cropQuestionVideoAndAudio $bundle")
        val intent = Intent(context, MediaTaskService::class.java)
        intent.action = "com.baijiahulian.madou.upload"
        intent.putExtra("bundle", bundle)
        JobIntentService.enqueueWork(
            context,
            MediaTaskService::class.java, 1, intent
        )
    }

    /**
     * Uses the same service, action and job id as the crop job. Within this file, only the mix
     * bundle sets "task" to "read_poem" and "type" to 2.
     */
    private fun mixQuestionVideoAndAudio(bundle: Bundle) {
        FileLogger.d(TAG, "mixQuestionVideoAndAudio $bundle")
        val intent = Intent(context, MediaTaskService::class.java)
        intent.action = "com.baijiahulian.madou.upload"
        intent.putExtra("bundle", bundle)
        JobIntentService.enqueueWork(
            context,
            MediaTaskService::class.java, 1, intent
        )
    }

    private suspend fun mixAudio(): String = suspendCoroutine { continuation ->
        val audios = arrayListOf<String>()
        val clipFolder = File(FileUtils.RecordFileCache.getRecordDir())
        if (!clipFolder.exists()) {
            clipFolder.mkdirs()
        }

        for (i in 0 until sessionV3.questionList.size) {
            val question = sessionV3.questionList[i]
            if (question.qTypeId != 114) {//只找朗读的
                FileLogger.d(TAG, "")
            } else if (File(FileUtils.RecordFileCache.getRecordDir() + File.separator + "clip" + File.separator + FileUtils.RecordFileCache.getClipFileName(question)).exists()) {
                audios.add(FileUtils.RecordFileCache.getAudioPath(question))
            }
        }
        val mixFolder = File(FileUtils.RecordFileCache.getMixDir())
        if (!mixFolder.exists()) {
            mixFolder.mkdirs()
        }
        if (audios.isEmpty()) {
            FileLogger.d(TAG, "audios is empty")
            continuation.resume("")
        } else {
            runBlocking {
                mixAdjacentAudios(ArrayList<String?>(audios), mixFolder)
            }
            val mixedFile = File(audios[0])
            if (mixedFile.exists()) { //合并后的文件就是第一个文件
                FileLogger.d(TAG, "audios mix finished")
                continuation.resume(mixedFile.absolutePath)
            } else {
                FileLogger.d(TAG, "audios mix error")
                continuation.resume("")
            }
        }
    }

    /**
     * Local cached path of the session video, or an empty string when it is not cached;
     * startPlayMainVideo uses it as the main player's source.
     */
    override fun getMainVideoPath(): String {
        return ResourcePathCache.getResourceFile(sessionV3.sessionBody.sessionVideoUrl)?.absolutePath
            ?: ""
    }

    override fun needTips(): Boolean {
        return false
    }

    override fun showLottieTransition(animType: Int) {
    }

    override fun updateViewFocus() {
    }

    override fun getType(): Int {
        return -5
    }
}
