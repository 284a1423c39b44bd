/*
 * Shows the result page after a recitation session. It lists the recited lines and, when the
 * device records, replays the session video, playing each recorded clip once the video passes that
 * line's start time. On "complete" it mixes the clips into one file, runs a loudness pass, uploads
 * it to OSS, reports it, composes a video and opens ResultActivity. initData fills questionList
 * and delayTimeMap, which startTimer and synthesis() both read. The players exist only when
 * AppConfig.isTVNeedRecord() is true, and when it is false the page goes straight to the result
 * screen.
 */
package com.baijiahulian.maodou.course

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Parcelable
import android.view.View
import androidx.core.app.JobIntentService
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.ixtavan.ei.common.animation.addTo
import com.ixtavan.ei.common.animation.ioToMain
import com.ixtavan.ei.common.animation.playAnimWithoutSystemScaleValue
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.ei.common.logging.FileLogger
import com.ixtavan.ei.common.logging.NetWorkUtil
import com.ixtavan.ei.common.mvvm.BaseMvvmActivity
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.MainApplication
import com.baijiahulian.maodou.camera.utils.FFMpegUtil
import com.baijiahulian.maodou.common_log.ReportUtils
import com.baijiahulian.maodou.course.question2.ResourcePathCache
import com.baijiahulian.maodou.course.service.MediaTaskService
import com.baijiahulian.maodou.course.resource.CourseItemType
import com.baijiahulian.maodou.course.resource.CourseManager
import com.baijiahulian.maodou.course.resource.CourseModel
import com.baijiahulian.maodou.course.resource.CourseResource
import com.baijiahulian.maodou.course.resource.Question
import com.baijiahulian.maodou.course.resource.Session
import com.baijiahulian.maodou.dialog.BtnOnClickListener
import com.baijiahulian.maodou.dialog.CommonStyleDialogFragment
import com.baijiahulian.maodou.common.ReportConstants
import com.baijiahulian.maodou.ui.ResultActivity
import com.baijiahulian.maodou.ui.adapter.PoetryAdapter
import com.baijiahulian.maodou.ui.interfaces.CutAudioCallback
import com.baijiahulian.maodou.utils.AppGlobals2
import com.baijiahulian.maodou.utils.AudioPlayer
import com.baijiahulian.maodou.utils.FileUploadManager
import com.baijiahulian.maodou.utils.FileUtils
import com.baijiahulian.maodou.utils.MediaUtils
import com.baijiahulian.maodou.utils.UploadTask
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import com.baijiahulian.maodou.viewmodel.CourseDataViewModel
import com.baijiahulian.tvmaodou.R
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import java.io.File
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask
import kotlinx.android.synthetic.main.activity_read_poem_level1_result.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Also serves as the click listener for the back, record-again and complete buttons; the view
 * model supplies the opus id, the OSS upload, the audio report and the upload-status polling.
 */
class RecordResultActivity : BaseMvvmActivity<CourseDataViewModel>(), View.OnClickListener {
    companion object {
        const val TAG = "RecordResultActivity"
        /**
         * Message code handled by opusLoopHandler; any poll that sees neither final status posts
         * it again after LOOP_RESULT_INTERVAL, 2000 ms.
         */
        private const val MESSAGE_EVENT_LOOP_OPUS = 2
        private const val LOOP_RESULT_INTERVAL = 2000L
        /**
         * Values compared with the polled status: 1 ends polling and opens the result page, 2 ends
         * it with the failure dialog, and anything else keeps polling.
         */
        private const val UPLOAD_STATUS_SUCCESS = 1
        private const val UPLOAD_STATUS_FAILED = 2
    }

    /**
     * Opus id returned by getOpusId in uploadAudioFile; stays 0 until then and is used for the OSS
     * key, the video folder, the upload task and the mix job.
     */
    private var opusId: Int = 0
    /**
     * Mixed recording built by synthesis(); null when no clip was found. dynamicBalanceVoice and
     * dynamicCallback dereference it with !!, so they run only after the existence checks in
     * onClick and the retry dialog.
     */
    private var finllyOutputAudioFile: File? = null
    private lateinit var poetryAdapter: PoetryAdapter
    private lateinit var videoExoPlayer : SimpleExoPlayer
    private lateinit var audioExoPlayer : SimpleExoPlayer
    private var courseModel: CourseResource? = null
    /**
     * Set in onStop and cleared in onResume; while it is true, both player listeners ignore state
     * changes caused by pausing.
     */
    private var onPageStop = false
    private var videoDurationInMillis = 0
    private var timer: Timer? = null
    private var sessionPosition = 0
    /**
     * Index into questionList of the line the user tapped; -1 means "start the session over",
     * which goToSessionActivity(2) forces.
     */
    private var currQuestionNum = 0
    private var sessionId = 0
    private var sessionType = 0

    private var resource = CourseModel()
    private var session = Session()
    private var questionList = emptyList<Question>()
    /**
     * Maps a question's qId to the video position in milliseconds where that line starts;
     * startTimer compares it with currentPosition and synthesis() passes it to makeUp. When a
     * question has several matching timestamps, the last one parsed wins.
     */
    private var delayTimeMap = mutableMapOf<Int, Long>()
    /**
     * Full question list of the session, including questions that are not recitation lines;
     * goToSessionActivity searches it to turn a line index back into a session position.
     */
    private var originQuestionList = emptyList<Question>()
    /**
     * Index into questionList of the line currently highlighted and played; -1 means none yet, and
     * startTimer always looks at the next index.
     */
    private var questionPosition: Int = -1
    private var question = Question()
    private var opusLoopRequestId = ""
    /**
     * Record cache folder, set at the end of initData; getRecordFile builds clip paths under it.
     */
    private var fileFolderName = ""
    /**
     * Local file of the cached session video; stays empty when the session has no video URL or the
     * cache has no file, which sends the page straight to the result.
     */
    private var videoPath = ""
    private var courseSessionName: String? = ""
    /**
     * Output path of the loudness pass, or empty when that pass produced none.
     */
    private var mixedAudioPath = ""

    private val protectHandler = Handler(Looper.getMainLooper())

    /**
     * Polls the upload result on the looper of the thread that builds the activity. Each
     * MESSAGE_EVENT_LOOP_OPUS makes one request. Success hides the loading overlay, opens
     * ResultActivity and finishes. Failure shows the retry dialog. Any other status, or a request
     * error, schedules the next poll, so polling continues until a final status arrives or
     * onDestroy clears the queue.
     */
    private val opusLoopHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            FileLogger.debug(TAG, "handleMessage() called with: msg.what = [" + msg?.what + "]")
            when (msg?.what) {
                MESSAGE_EVENT_LOOP_OPUS -> {
                    mViewModel.loopUploadOpusResult(opusLoopRequestId)
                        .ioToMain()
                        .subscribe({ bc ->
                            FileLogger.debug(
                                TAG,
                                "MESSAGE_EVENT_LOOP_OPUS : $bc"
                            )
                            when (bc.status) {
                                UPLOAD_STATUS_SUCCESS -> {
                                    showHideScoringLoading(false)
                                    FileLogger.debug(TAG, "goToResult: ")
                                    startActivity(
                                        ResultActivity.getIntent(
                                            this@RecordResultActivity,
                                            sessionPosition, sessionId, sessionType, questionList.size,
                                            courseSessionName ?: "",
                                            intent.getIntExtra("course_id",0),
                                            intent.getIntExtra("week_type",0),
                                            SessionActivity.TAG,
                                            intent.getIntExtra("activity_id",0)
                                        )
                                    )
                                    finish()
                                }
                                UPLOAD_STATUS_FAILED -> {
                                    FileLogger.debug(TAG, "UPLOAD_STATUS_FAILED: ")
                                    showUploadFailedDialog()
                                }
                                else -> {
                                    FileLogger.debug(TAG, "UPLOAD_STATUS_ELSE: $bc")
                                    sendEmptyMessageDelayed(MESSAGE_EVENT_LOOP_OPUS, LOOP_RESULT_INTERVAL)
                                }
                            }
                        }, { e ->
                            FileLogger.debug(TAG, "UPLOAD_STATUS_ERROR: $e")
                            sendEmptyMessageDelayed(MESSAGE_EVENT_LOOP_OPUS, LOOP_RESULT_INTERVAL)
                        })
                }
                else->{}
            }
        }
    }

    /**
     * Receives the result of the loudness pass. A non-empty output is uploaded; an empty output or
     * a failure falls back to uploading the unprocessed mixed file. Either way the upload chain in
     * uploadAudioFile follows.
     */
    private var dynamicCallback = object: FFMpegUtil.SynthesisCallback {

        override fun onSuccess(output: String?) {
            FileLogger.debug(TAG, "onSuccess $output")
            mixedAudioPath = output?:""
            if(output.isNullOrEmpty()){
                uploadAudioFile(finllyOutputAudioFile!!)
            }else{
                uploadAudioFile(File(output))
            }
        }

        override fun onFailed() {
            FileLogger.debug(TAG, "onFailed")
            uploadAudioFile(finllyOutputAudioFile!!)
        }

    }


    override fun getLayout(): Int {
        return R.layout.activity_read_poem_level1_result
    }

    override fun getViewModelFactory(): ViewModelProvider.Factory? {
        return ViewModelFactoryHolder.getFactory()
    }

    /**
     * initView must run first: it creates the adapter that initListener hooks into and the players
     * that initData starts.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
        initListener()
        initData()
        if (AppConfig.isTVNeedRecord()) {
            runOnUiThread { AudioPlayer.play("record_result_tips.mp3", 1) }
        }

        //进入答题结果页
        var extra = HashMap<String,String>()
        // The report key joins the course title up to its first "_" (the whole title when there is
        // none) with the session name; for example "poem_3" and "Spring" give "poemSpring".
        extra["course"] = AppGlobals2.courseTitle.substringBefore("_") + courseSessionName
        ReportUtils.reportWithSelfServer("second_course_finish_popup","enter_follow_up_results_page",extra)
    }

    // Back navigation is disabled on this page
    override fun onBackPressed() {
    }

    /**
     * The players are lateinit and built only in recording mode. Each use of them in this class is
     * reached only behind the same AppConfig.isTVNeedRecord() check, or from the video listener.
     */
    private fun initView() {
        poetryAdapter = PoetryAdapter()
        poetryRv?.layoutManager = LinearLayoutManager(this)
        poetryRv?.adapter = poetryAdapter
        if (AppConfig.isTVNeedRecord()){
            initPlayer()
        }
    }

    /**
     * The video player's listener drives the line timer. Buffering stops it, READY with
     * playWhenReady starts the 32 ms poll, and the end of the video clears the highlight and seeks
     * back to 0. Because playWhenReady is still set after the end, the replay starts over and the
     * lines are highlighted again from the first.
     */
    private fun initPlayer() {
        videoPlayerView.useController = false

        videoExoPlayer = SimpleExoPlayer.Builder(this).build().apply {
            playWhenReady = false
            videoPlayerView.player = this
            addListener(object : Player.EventListener {
                override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                    FileLogger.debug(TAG, "mVideoExoPlayer playWhenReady: $playWhenReady , playbackState: $playbackState")
                    // Skips reactions to the pause issued in onStop, so the timer is not restarted
                    // while the page is hidden.
                    if(onPageStop) {
                        return
                    }
                    when (playbackState) {
                        Player.STATE_BUFFERING -> {
                            timer?.cancel()
                        }
                        Player.STATE_READY -> {
                            // The duration is known only once the player is READY; it is kept as
                            // an Int and only logged.
                            videoDurationInMillis = videoExoPlayer.duration.toInt()
                            FileLogger.debug(TAG, "DURING : $videoDurationInMillis")
                            if (playWhenReady) {
                                startTimer()
                            }
                        }
                        Player.STATE_ENDED -> {
                            timer?.cancel()
                            questionPosition = -1
                            poetryAdapter.notifyItemState(questionPosition)
                            this@apply.seekTo(0)
                        }
                        else -> {
                        }
                    }
                }

                override fun onPlayerError(error: ExoPlaybackException) {
                    super.onPlayerError(error)
                    FileLogger.error(TAG, "onPlayerError: $error")
                }
            })
        }

        // Plays one recorded clip at a time, prepared by startTimer; its listener only logs.
        audioExoPlayer = SimpleExoPlayer.Builder(this).build().apply {
            playWhenReady = false
            addListener(object : Player.EventListener {
                override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                    FileLogger.debug(TAG, "mAudioExoPlayer playWhenReady: $playWhenReady , playbackState: $playbackState")
                    if(onPageStop) {
                        return
                    }
                }

                override fun onPlayerError(error: ExoPlaybackException) {
                    super.onPlayerError(error)
                    FileLogger.error(TAG, "onPlayerError: $error")
                }
            })
        }
    }

    private fun initListener() {
        // The back button is hidden and onBackPressed does nothing, but its click handler stays
        // wired.
        commonBack.visibility = View.GONE
        commonBack.setOnClickListenerWithEffect(this)
        recordAgainIv.setOnClickListenerWithEffect(this)
        recordCompleteIv.setOnClickListenerWithEffect(this)
        // Tapping a line returns to SessionActivity in recovery mode 1 at that line and closes
        // this page.
        poetryAdapter.setOnRecordClickListener(object : PoetryAdapter.OnRecordClickListener {
            override fun onClick(questionNum: Int) {
                FileLogger.debug(TAG, "mPoetryAdapter onClick() called with: questionNum = [$questionNum]")
                currQuestionNum = questionNum
                goToSessionActivity(1)
                finish()
            }
        })
    }

    private fun goToSessionActivity(sessionRecoverMode : Int) {
        if(sessionRecoverMode == 2){
            currQuestionNum = -1
        }
        var questionPosition = 0
        if(currQuestionNum != -1){
            var currQuestion: Question = questionList[currQuestionNum]
            var set = originQuestionList.size
            for ( i in 0 until set){
                var originQuestion: Question = originQuestionList[i]
                if(currQuestion.qId == originQuestion.qId){
                    questionPosition = i - 1//跳转至题目开始的那句口语
                    break
                }
            }
        }

        // "course_session_name" is written twice; the second value, read straight from the intent,
        // replaces the first in the bundle.
        ARouter.getInstance()
            .build("/course/SessionActivity")
            .withInt("session_id", sessionId)
            .withString("course_session_name", courseSessionName)
            .withInt("session_position_key", sessionPosition)
            .withInt("question_position_key", if (currQuestionNum == -1) currQuestionNum else questionPosition)
            .withString(
                "course_session_name",
                getIntent().getStringExtra("course_session_name")
            )
            .withInt("course_id", getIntent().getIntExtra("course_id",0))
            .withInt("week_type", getIntent().getIntExtra("week_type",0))
            .withInt("session_recovery_mode_key",sessionRecoverMode)
            .withInt("activity_id", getIntent().getIntExtra("activity_id", 0))
            .navigation(this)
    }

    /**
     * Loads the course from cache; on a cache miss it returns early, leaving the list empty and
     * the video unstarted. The "session" extra must be present, because the cast to the non-null
     * Session throws otherwise.
     */
    private fun initData() {
        magicStoneNumber.setText(AppGlobals2.magicStoneNumber.toString())
        courseModel = CourseManager.getCourseFromCache(AppGlobals2.courseTitle)
        val model = courseModel ?: return
        resource = model.courseModel
        session =
            intent.getParcelableExtra<Parcelable>("session") as Session
        sessionPosition =
            intent.getIntExtra("session_position", 0)
        val bundle = intent.extras
        sessionId = bundle?.getInt("session_id", 0) ?: 0
        courseSessionName = intent?.getStringExtra("course_session_name") ?: ""
        sessionType = session.sessionType
        originQuestionList = session.questionList
        // Keeps only questions with qTypeId 109 as the lines shown and mixed.
        var questionList = mutableListOf<Question>()
        session.questionList.forEach {q->
            if(q.qTypeId == 109){
                questionList.add(q)
                // Reads STARTTIMESTAMP and TIMESTAMP entries as milliseconds. A value that is not
                // a number is skipped, and a line with no parsed value later counts as 0, meaning
                // "start immediately".
                q.timestamps?.forEach { c->
                    if(c.type == CourseItemType.STARTTIMESTAMP.value || c.type == CourseItemType.TIMESTAMP.value){
                        try {
                            delayTimeMap[q.qId] = c.value.toLong()
                        } catch (e: NumberFormatException) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
        this.questionList = questionList
        FileLogger.debug(TAG, "Constants.readPoemPoetry "+ AppGlobals2.readPoemPoetry+"  questionList: "+this.questionList)
        poetryAdapter.setData(AppGlobals2.readPoemPoetry,this.questionList)


        FileLogger.debug(TAG, "initData url: "+session.sessionBody.sessionMvUrl)
        if(session.sessionBody.sessionMvUrl.isNullOrEmpty()){
            FileLogger.debug(TAG, "session.sessionBody.sessionMvUrl is empty")
        }else{
            videoPath = ResourcePathCache.getResourceFile(session.sessionBody
                .sessionMvUrl)?.absolutePath ?: ""
        }
        FileLogger.debug(TAG, "initData videoPath: "+videoPath)

        // Without a video there is nothing to replay, so the page moves straight on to the result.
        // If the path is set but the file is missing, the method returns and the page stays
        // without playback.
        if (videoPath.isEmpty()) {
            FileLogger.debug(TAG, "initData videoPath: is null so go to result")
            goToResult()
            return
        } else {
            val videoFile = File(videoPath)
            if (!videoFile.exists()) return
        }

        // In non-recording mode the players do not exist; onResume then opens the result.
        if(!AppConfig.isTVNeedRecord())return

        // playWhenReady is set before prepare, so the READY callback arrives with playWhenReady
        // true and starts the line timer.
        videoExoPlayer.apply {
            playWhenReady = true
            prepare(createMediaSourceFromPath(videoPath))
            FileLogger.debug(TAG, "initData duration: $duration")
        }
        // Set after prepare, but the player callbacks run later on the main looper, so
        // getRecordFile sees the folder before the first tick.
        fileFolderName = FileUtils.getRecordCacheDirPath()
    }

    private fun createMediaSourceFromPath(videoPath: String): ProgressiveMediaSource {
        val uri = Uri.parse(videoPath)
        return createMediaSource(uri)
    }

    private fun createMediaSource(videoUri: Uri): ProgressiveMediaSource {
        val dataSourceFactory: DataSource.Factory =
            DefaultDataSourceFactory(this, Util.getUserAgent(this, resources.getString(R.string.app_name)))
        return ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri)
    }

    /**
     * Handles the three buttons. For "complete" it shows the loading overlay and disables the
     * button against a second submit. It then mixes the clips synchronously and starts the
     * loudness pass when a mixed file exists. Otherwise, or on any exception, it hides the overlay
     * and offers a retry.
     */
    override fun onClick(v: View?) {
        if (v == commonBack) {
            onBackPressed()
        } else if (v == recordAgainIv) {
            goToSessionActivity(2)
            finish()
        } else if (v == recordCompleteIv) {
            try {
                showHideScoringLoading(true, R.string.works_uploading)
                recordCompleteIv.isEnabled=false
                // This return inside try also skips the finish report below; only the recording
                // path reaches it.
                if(!AppConfig.isTVNeedRecord()){
                    goToResult()
                    return
                }

                synthesis()
                if (finllyOutputAudioFile == null || !finllyOutputAudioFile!!.exists()) {
                    FileLogger.debug(
                        TAG,
                        "finllyOutputAudioFile is not exists " + finllyOutputAudioFile?.absolutePath
                    )
                    showHideScoringLoading(false, R.string.works_scoring)
                    showUploadFailedDialog()
                } else {
                    dynamicBalanceVoice()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                FileLogger.debug(TAG, "recordCompleteIv click error ${e.printStackTrace()}")
                showHideScoringLoading(false, R.string.works_scoring)
                showUploadFailedDialog()
            }

            //点击答题结果页完成按钮
            var extra = HashMap<String,String>()
            extra["course"] = AppGlobals2.courseTitle.substringBefore("_") + courseSessionName
            ReportUtils.reportWithSelfServer("second_course_finish_popup","follow_up_results_page_finish",extra)
        }
    }

    private fun synthesis() {
        ReportUtils.reportWithSelfServer("second_course_finish_popup","start_synthetic_audio")
        val audios = mutableListOf<String>()
        var recordFolder = File(FileUtils.getRecordCacheDirPath())
        if (!recordFolder.exists()) {
            recordFolder.mkdirs()
        }
        questionList.forEach { question ->
            if(question.qTypeId == 109){
                val recordFilePath= FileUtils.getRecordCacheDirPath() + File.separator +"clip"+ File.separator + FileUtils.getFileName(question)
                val recordFile = File(recordFilePath)
                if (recordFile.exists()) {
                    // A line with no parsed timestamp gets delay 0.
                    val delay = delayTimeMap[question.qId]?:0L
                    MediaUtils.makeUp(recordFilePath,delay,FileUtils.RecordFileCache.getAudioPath(question),null)
                    audios.add(FileUtils.RecordFileCache.getAudioPath(question))
                }
            }
        }

        val temFolder = File(FileUtils.RecordFileCache.getMixDir())
        if (!temFolder.exists()) {
            temFolder.mkdirs()
        }
        if (audios.isEmpty()) {
            finllyOutputAudioFile = null
            FileLogger.debug(TAG, "audios is empty")
            return
        } else {
            // Empty entries are skipped, leaving that slot as it was, so the fold continues from
            // the earlier entry.
            for (i in audios.size - 1 downTo 1) {
                if (audios[i].isNullOrEmpty() || audios[i - 1].isNullOrEmpty()) {
                    continue
                }
                val aList = arrayListOf<String>()
                aList.add(audios[i])
                aList.add(audios[i - 1])
                val clip = File(temFolder.absolutePath + File.separator + "${i}_temp.wav")
                val outputPath = clip.absolutePath ?: ""
                MediaUtils.mixAudio(aList , outputPath, null)
                audios[i - 1] = clip.absolutePath ?: ""
            }
            recordCompleteIv.isEnabled = true
            //音频合成完毕
            if(File(audios[0]).exists()) {
                // Assigned only when slot 0 exists on disk; otherwise the field keeps the value it
                // already had.
                finllyOutputAudioFile = File(audios[0])
            }

            ReportUtils.reportWithSelfServer("second_course_finish_popup","end_synthetic_audio")
        }

    }

    /**
     * Launched on the main dispatcher; the result arrives through dynamicCallback, which continues
     * with the upload.
     */
    private fun dynamicBalanceVoice(){
        lifecycleScope.launch(Dispatchers.Main) {
            FileLogger.debug(TAG,"READY TO DYNAMICBALANCE VOICE")
            FFMpegUtil.dynamicBalanceVoice(finllyOutputAudioFile!!.absolutePath, "balance", -17.0,".wav", dynamicCallback)
        }
    }

    /**
     * Combines the session video (bg) with the uploaded recording into <upload folder for
     * opusId>video.mp4; the plain concatenation needs that folder path to end with a separator. A
     * missing input, or either callback outcome, ends at goToResult, so the page closes whether or
     * not a video was composed.
     */
    private fun synthesis(bg: String?, recordAudio: String) {
        //合成视频
        ReportUtils.reportWithSelfServer("second_course_finish_popup","start_compositing_video")
        val videoPath = MediaTaskService.getUploadVideoFilePath(opusId) + "video.mp4"
        val mediaPath = File(MediaTaskService.getUploadVideoFilePath(opusId))
        if (!mediaPath.exists()) {
            mediaPath.mkdirs()
            FileLogger.debug(TAG, "创建视频文件夹 : ${mediaPath.name}")
        }
        val videoFi = File(videoPath)
        // Removes an earlier output so a stale file is not taken for the new one.
        if (videoFi.exists()) {
            FileLogger.debug(TAG, "synthesis 删除: ${videoFi.name}")
            videoFi.delete()
        }

        if (!File(bg).exists()) {
            showHideScoringLoading(false, R.string.works_scoring)
            goToResult()
            return
        }
        if (!File(recordAudio).exists()) {
            showHideScoringLoading(false, R.string.works_scoring)
            goToResult()
            return
        }
        val finalOpusFile = File(videoPath)
        if (!finalOpusFile.parentFile.exists()) {
            finalOpusFile.parentFile.mkdirs()
        }
        val callback = object : CutAudioCallback {
            override fun onSuccess() {
                //合成完成
                ReportUtils.reportWithSelfServer("second_course_finish_popup","end_composite_video")
                FileLogger.debug(TAG, "onSuccess:synthesis $videoPath  bg: $bg")
                FileLogger.debug(TAG, "视频合成完成")
                // The callback may run off the main thread, so the overlay and navigation are
                // moved onto it. The upload task (type 1) and the mix job are queued before
                // goToResult finishes this activity.
                runOnUiThread {
                    showHideScoringLoading(false, R.string.works_scoring)
                    FileUploadManager.instance()
                        .addTask(
                            UploadTask(
                                opusId,
                                videoPath,
                                AuthManager.instance
                                    .getUserId(), 1, resource.courseId
                            )
                        )
                    mixVideo(videoPath)
                    goToResult()
                }
            }

            override fun onFailed() {
                FileLogger.debug(TAG, "synthesis: onFailed")
                runOnUiThread {
                    showHideScoringLoading(false, R.string.works_scoring)
                    goToResult()
                }
            }
        }
        FileLogger.debug(TAG, "createEmptyAudio: onSuccess")
        if (bg.isNullOrEmpty()) {
            callback.onFailed()
            return
        }
        MediaUtils.synthesis(bg, recordAudio, videoPath, callback)
    }

    /**
     * Forwards the session details and the course, week and activity ids from this page's intent;
     * finish keeps this page off the back stack.
     */
    private fun goToResult() {
        startActivity(
            ResultActivity.getIntent(
                this@RecordResultActivity,
                sessionPosition,
                sessionId,
                sessionType,
                questionList.size,
                courseSessionName ?: "",
                intent.getIntExtra("course_id",0),
                intent.getIntExtra("week_type",0),
                SessionActivity.TAG,
                intent.getIntExtra("activity_id",0)
            )
        )
        finish()
    }

    fun startTimer() {
        FileLogger.debug(TAG, "startTimer() called")
        timer?.cancel()
        timer = Timer().apply {
            val timerTask = object : TimerTask() {
                override fun run() {
                    runOnUiThread {
                        val index = questionPosition + 1
                        if(questionList.size <= index){
                            return@runOnUiThread
                        }
                        var delayTime = delayTimeMap[questionList[index].qId]?:0L
                        if (index in questionList.indices && questionList[index].qTypeId == 109) {
                            // Position and start time are both in milliseconds; a missing start
                            // time (0) fires on the first tick after the previous line.
                            if(videoExoPlayer.currentPosition > delayTime) {
                                FileLogger.debug(TAG, "playAudio: $index")
                                questionPosition = index
                                poetryAdapter.notifyItemState(questionPosition)
                                audioExoPlayer.apply {
                                    playWhenReady = true
                                    // When the line has no clip file, the audio player is not
                                    // prepared again for it.
                                    getRecordFile()?.let {
                                        prepare(createMediaSource(Uri.fromFile(it)))
                                    }
                                }
                            }
                        }
                    }
                }
            }
            schedule(timerTask, 0, 32)
        }
    }

    private fun getRecordFile(): File? {
        if (questionPosition >= questionList.size) {
            return null
        }
        val question = questionList[questionPosition]
        val filePath = fileFolderName  +File.separator + "clip"+ File.separator + FileUtils.getFileName(question)
        val file = File(filePath)
        FileLogger.debug(TAG, "getAudioPathList file.isFile: $filePath  ${file.isFile}")
        if (file.exists()) return file
        return null
    }

    /**
     * onResume follows onCreate, so in non-recording mode the page hands off to the result screen
     * at once.
     */
    override fun onResume() {
        super.onResume()
        if(!AppConfig.isTVNeedRecord()){
            goToResult()
            return
        }
        // onPageStop is cleared before playWhenReady is set. The resulting READY callback then
        // passes the listener's guard and restarts the timer cancelled in onStop.
        if (onPageStop) {
            onPageStop = false
            videoExoPlayer.playWhenReady = true
            audioExoPlayer.playWhenReady = true
        }
    }

    override fun onStop() {
        super.onStop()
        // Set before pausing, so the callbacks caused by the pause are ignored.
        onPageStop = true
        timer?.cancel()
        if (AppConfig.isTVNeedRecord()) {
            videoExoPlayer.playWhenReady = false
            audioExoPlayer.playWhenReady = false
        }
    }

    /**
     * Upload chain: request an opus id, upload the file to OSS under ops_audio/<user id>/<opus
     * id>/audio.wav, report that key to the server, then compose the video. A failure at any step
     * hides the overlay and shows the retry dialog. The Rx subscriptions are added to
     * compositeDisposable.
     */
    private fun uploadAudioFile(audiofile: File) {
        //上传音频文件
        ReportUtils.reportWithSelfServer("second_course_finish_popup","start_uploading_audio")
        FileLogger.debug(TAG, "uploadToOss : ${audiofile.path}  ${audiofile.length()}  ${audiofile.exists()} net: "+ NetWorkUtil.getNetworkTypeName(MainApplication.instance))
        mViewModel.getOpusId(0, resource.courseId, session.sessionId).ioToMain()
            .subscribe({
                FileLogger.debug(TAG, "uploadToOss opusid: $it")
                opusId = it.opusId
                val ossUploadPath =
                    "ops_audio/${AuthManager.instance.getUserId()}/$opusId/audio.wav"
                mViewModel.uploadToOss(ossUploadPath, audiofile.absolutePath,
                    object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                        override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult) {
                            ReportUtils.reportWithSelfServer("second_course_finish_popup","upload_work_music_success")
                            FileLogger.debug("PutObject", "UploadSuccess")
                            FileLogger.debug("ETag", result.eTag)
                            FileLogger.debug("RequestId", result.requestId)
                            FileLogger.debug(TAG, "音频上传完成，准备上报")
                            protectHandler.removeCallbacksAndMessages(null)

                            var extra = HashMap<String,String>()
                            extra["course"] = AppGlobals2.courseTitle.substringBefore("_") + courseSessionName
                            ReportConstants.report("upload_work_music_success", ReportConstants.buildParams(extra))

                            // The OSS callback may arrive off the main thread, so the report and
                            // the follow-up work are moved onto it.
                            runOnUiThread {
                                mViewModel.reportOssAudio(opusId, ossUploadPath).ioToMain()
                                    .subscribe(
                                        {
                                            FileLogger.debug(TAG, "音频上报完成，准备生成视频")
                                            runOnUiThread {
                                                synthesis(videoPath, audiofile.absolutePath)
                                            }
                                        },
                                        {
                                            FileLogger.debug(TAG, "音频上报异常：$it")
                                            showHideScoringLoading(false, R.string.works_scoring)
                                            showUploadFailedDialog()
                                        })
                                    .addTo(compositeDisposable)
                            }
                        }

                        override fun onFailure(
                            request: PutObjectRequest?,
                            clientExcepion: ClientException?,
                            serviceException: ServiceException?
                        ) {
                            clientExcepion?.printStackTrace()
                            FileLogger.debug(TAG, "clientExcepion：" + clientExcepion?.message)
                            FileLogger.error("ErrorCode", serviceException?.errorCode ?: "")
                            FileLogger.error("RequestId", serviceException?.requestId ?: "")
                            FileLogger.error("HostId", serviceException?.hostId ?: "")
                            FileLogger.error("RawMessage", serviceException?.rawMessage ?: "")
                            // Both OSS failure kinds end in the same retry dialog; only the logs
                            // tell them apart.
                            runOnUiThread {
                                showHideScoringLoading(false, R.string.works_scoring)
                                showUploadFailedDialog()
                            }
                        }
                    })
                },
                { e ->
                    FileLogger.debug(TAG, "uploadToOss error: $e")
                    showHideScoringLoading(false, R.string.works_scoring)
                    showUploadFailedDialog()
                })
            .addTo(compositeDisposable)
    }

    /**
     * 合成视频
     */
    private fun mixVideo(path: String) {
        // Passes the composed video to MediaTaskService as a "mix_video" task, packed in a bundle
        // under the "bundle" extra with job id 1, so the work continues after this activity
        // finishes.
        val intent = Intent(this, MediaTaskService::class.java)
        intent.action = "com.baijiahulian.madou.upload"
        val bundle = Bundle()
        bundle.putString("task", "mix_video")
        bundle.putString("video_path", path)
        bundle.putString("course_id", resource.courseId.toString())
        bundle.putInt("type", 1)
        bundle.putInt("opus_id", opusId)
        intent.putExtra("bundle", bundle)
        JobIntentService.enqueueWork(this, MediaTaskService::class.java, 1, intent)
    }

    private fun showHideScoringLoading(isShow: Boolean, tipResId: Int = R.string.works_scoring) {
        if (isShow) {
            // A focusable, clickable overlay takes focus and clicks, so the buttons beneath cannot
            // be pressed while it is shown.
            loadingCl.isFocusable = true
            loadingCl.isClickable = true
            loadingCl.visibility = View.VISIBLE
            loadingAv.imageAssetsFolder = "images"
            loadingAv.setAnimation("lottie_loading.json")
            playAnimWithoutSystemScaleValue(loadingAv, loadingAv)
            loadingTipFtv.text = getString(tipResId)
        } else {
            loadingCl.isFocusable = false
            loadingCl.isClickable = false
            loadingCl.visibility = View.GONE
            loadingAv.cancelAnimation()
        }
    }

    /**
     * Left button: re-enables "complete" so the user can submit again later. Right button: reruns
     * the whole pipeline from mixing the clips, and shows this dialog again if no mixed file
     * results.
     */
    private fun showUploadFailedDialog() {
        val commonDialog =
            ARouter.getInstance().build("/dialog/CommonStyleDialogFragment")
                .withString("style", "upload_fail")
                .navigation(this@RecordResultActivity) as CommonStyleDialogFragment
        commonDialog.setBtnOnClickListener(object : BtnOnClickListener {
            override fun onLeftClick(v: View?) {
                super.onLeftClick(v)
                recordCompleteIv.isEnabled = true
                commonDialog.dismiss()
            }

            override fun onRightClick(v: View?) {
                super.onRightClick(v)
                commonDialog.dismiss()
                try {
                    synthesis()
                    if (finllyOutputAudioFile == null
                        || !finllyOutputAudioFile!!.exists()
                    ) {
                        FileLogger.debug(
                            TAG,
                            "finllyOutputAudioFile is not exists " + finllyOutputAudioFile?.absolutePath
                        )
                        showHideScoringLoading(false, R.string.works_scoring)
                        showUploadFailedDialog()
                        return
                    }
                    dynamicBalanceVoice()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
        commonDialog.show(supportFragmentManager, "CommonStyleDialogFragment")
    }

    /**
     * Clears pending messages first so no poll runs after destroy, and releases the players only
     * in recording mode, the only mode in which they were built.
     */
    override fun onDestroy() {
        protectHandler.removeCallbacksAndMessages(null)
        if (AppConfig.isTVNeedRecord()) {
            videoExoPlayer.release()
            audioExoPlayer.release()
        }
        opusLoopHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
