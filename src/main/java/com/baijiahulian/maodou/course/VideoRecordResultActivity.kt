/*
 * Shows the outcome of a recorded exercise in a looping player: either the mixed work video or a
 * music video with the learner's recording played over it, and a finish button uploads that
 * recording. initData runs in onCreate, before initPlayer runs from onStart or onResume, because
 * the player chooses its source from the paths initData resolves. The first rendered frame calls
 * playTogether, which starts the recording over the music video; onStop pauses and rewinds this
 * pair and onResume restarts it. On finish, the audio goes to OSS, its object key is reported
 * through the view model, a mixing job is queued and the result page replaces this one; a failure
 * shows a retry dialog.
 */
package com.baijiahulian.maodou.course

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.core.app.JobIntentService
import androidx.lifecycle.ViewModelProvider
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
import com.ixtavan.ei.common.mvvm.BaseMvvmActivity
import com.ixtavan.ei.common.logging.FileLogger
import com.ixtavan.ei.common.logging.NetWorkUtil
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.MainApplication
import com.baijiahulian.maodou.common_log.ReportUtils
import com.baijiahulian.maodou.course.question2.ResourcePathCache
import com.baijiahulian.maodou.course.service.MediaTaskService
import com.baijiahulian.maodou.course.resource.CourseManager
import com.baijiahulian.maodou.course.resource.CourseModel
import com.baijiahulian.maodou.course.resource.CourseResource
import com.baijiahulian.maodou.course.resource.Session
import com.baijiahulian.maodou.dialog.BtnOnClickListener
import com.baijiahulian.maodou.dialog.CommonStyleDialogFragment
import com.baijiahulian.maodou.ui.ResultActivity
import com.baijiahulian.maodou.utils.AppGlobals2
import com.baijiahulian.maodou.utils.AudioPlayer
import com.baijiahulian.maodou.utils.FileUtils.RecordFileCache
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import com.baijiahulian.maodou.viewmodel.CourseDataViewModel
import com.baijiahulian.tvmaodou.R
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.video.VideoListener
import kotlinx.android.synthetic.main.activity_video_record_result.*
import java.io.File
import java.lang.ref.WeakReference

class VideoRecordResultActivity : BaseMvvmActivity<CourseDataViewModel>() {

    override fun getViewModelFactory(): ViewModelProvider.Factory? =
        ViewModelFactoryHolder.getFactory()

    /**
     * Created lazily by initPlayer and released in onDestroy.
     */
    private var mainPlayer: SimpleExoPlayer? = null

    /**
     * Set from the extra in initData, then overwritten with the session's id (or 0), so the extra
     * value remains only when initData returns early.
     */
    private var sessionId: Int = 0

    private var courseId = 0
    private var opusId = 0

    private var resource: CourseResource? = null
    private var courseModel: CourseModel? = null
    private var session: Session? = null
    private var sessionPosition = 0
    private var sessionType = 0

    private var delayTime = 0L

    /**
     * Set in onStop; makes onResume restart playback and makes VideoEventListener ignore state
     * changes while the page is stopped.
     */
    private var onPageStop = false
    /**
     * True once initPlayer falls back to the music video, which means the recording must be played
     * separately through AudioPlayer and stopped in onStop.
     */
    private var isPlayMv = false

    private var mvPath = ""
    private var workVideoPath = ""
    private var workAudioPath = ""

    private var courseSessionName = ""

    override fun getLayout(): Int = R.layout.activity_video_record_result

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initData()
        resultVideoFinishBtn
            .setOnClickListenerWithEffect {
                // Disabled at once so a second tap cannot start a second upload; only the failure
                // dialog's right button enables it again.
                resultVideoFinishBtn.isEnabled =
                    false
                FileLogger.debug(TAG, "click to finished")

                val audioFile = File(workAudioPath)
                // With no audio file nothing is uploaded and the button stays disabled; only the
                // report below is sent.
                if (audioFile.exists()) {
                    uploadToOss(audioFile)
                } else {
                    FileLogger.debug(TAG, "音频文件不存在")

                }

                // The course label is the part of courseTitle before the first underscore plus the
                // session name, e.g. "abc_2" and "L1" give "abcL1"; a title without an underscore
                // is used whole.
                ReportUtils.reportWithSelfServer(
                    "second_course_finish_popup",
                    "follow_up_results_page_finish",
                    hashMapOf(
                        "course" to (AppGlobals2.courseTitle.substringBefore("_")
                                + courseSessionName)
                    )
                )
            }

        runOnUiThread {
            AudioPlayer.play("record_result_tips.mp3", 1)
        }

        ReportUtils.reportWithSelfServer(
            "second_course_finish_popup",
            "enter_follow_up_results_page",
            hashMapOf(
                "course" to (AppGlobals2.courseTitle.substringBefore("_")
                        + courseSessionName)
            )
        )
    }

    /**
     * Empty, so the back key does nothing; the page is left only through goToResult.
     */
    override fun onBackPressed() {
        // intercept
    }

    override fun onStart() {
        super.onStart()
        // On API 24 and above the player is built in onStart, below that in onResume; initPlayer
        // returns early when a player exists, so calling it from both is harmless.
        if (Util.SDK_INT >= 24) {
            initPlayer()
        }
    }

    override fun onResume() {
        super.onResume()
        if (Util.SDK_INT < 24 || mainPlayer == null) {
            initPlayer()
        }
        // After a stop the video was rewound to 0, so restarting here begins the video and the
        // recording together.
        if (onPageStop) {
            onPageStop = false
            playTogether()
        }
    }

    override fun onStop() {
        super.onStop()
        onPageStop = true
        // Rewinding lets the restarted recording line up with the start of the video when the page
        // returns.
        mainPlayer?.seekTo(0)
        mainPlayer?.playWhenReady = false
        // Not when finishing: the result page may already play its own tone on the shared player
        if (isPlayMv && !isFinishing) {
            AudioPlayer.stop()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // The player is released only through this branch; eventListener is set whenever
        // initPlayer has built a player.
        eventListener?.let {
            mainPlayer?.playWhenReady = false
            mainPlayer?.removeListener(it)
            mainPlayer?.release()
            eventListener = null
        }
    }

    private fun initData() {
        opusId = intent?.getIntExtra("opus_id", 0) ?: 0
        delayTime = intent?.getLongExtra("audio_delay_time", 0L) ?: 0L

        mvPath = intent?.getStringExtra("video_result_mv") ?: ""
        // The extra is a resource key resolved through ResourcePathCache; when no file is found,
        // mvPath becomes empty.
        val mvFile = ResourcePathCache.getResourceFile(mvPath)
        mvPath = mvFile?.absolutePath ?: ""

        workVideoPath = RecordFileCache.getVideoPath(opusId)
        workAudioPath = RecordFileCache.getAudioPath(opusId)
        // The zip_dynamic.wav file is preferred over the raw recording, but only when it exists
        // and is non-empty. If the raw recording is missing, the result page is opened and this
        // page finishes once the rest of initData has run.
        var audioMissing = false
        if (File(workAudioPath).exists()) {
            val zipAudio = RecordFileCache.getDirPath() +
                    File.separator +
                    "zip_dynamic.wav"
            if (File(zipAudio).exists() && File(zipAudio).length() > 0) {
                workAudioPath = zipAudio
            }
        } else {
            FileLogger.debug(TAG, "音频文件不存在 $workAudioPath")
            audioMissing = true
        }
        FileLogger.debug(TAG, "video : $workVideoPath  audio : $workAudioPath  mv $mvPath")
        // Without a cached course, the session fields keep their defaults and initData stops here,
        // still opening the result page if the audio is missing.
        resource = CourseManager.getCourseFromCache(AppGlobals2.courseTitle)

        resource?.let {
            courseModel = it.courseModel
        } ?: run {
            if (audioMissing) goToResult()
            return
        }

        // Requires the "session" extra; the non-null cast throws if it is absent.
        session = intent.getParcelableExtra<Parcelable>("session") as Session
        sessionPosition = intent.getIntExtra("session_position", 0)
        sessionId = intent.extras?.getInt("session_id", 0) ?: 0
        courseSessionName =
            intent?.getStringExtra("course_session_name") ?: ""

        sessionType = session?.sessionType ?: 0
        courseId = courseModel?.courseId ?: 0
        sessionId = session?.sessionId ?: 0

        FileLogger.debug(
            TAG,
            "courseId : $courseId sessionId : $sessionId opusId $opusId"
        )
        // Deferred to here so the result intent carries the session position, id, type and
        // question count read above.
        if (audioMissing) goToResult()
    }

    /**
     * Held so onDestroy can remove it from the player; the listener itself refers to this activity
     * only weakly.
     */
    private var eventListener: VideoEventListener? = null

    private fun initPlayer() {
        if (mainPlayer != null) {
            return
        }

        mainPlayer = SimpleExoPlayer.Builder(this).build()

        resultPlayer.setPlayer(mainPlayer)

        // Playback starts as soon as the prepared source is ready.
        mainPlayer?.playWhenReady = true

        val listener = VideoEventListener(this)
        eventListener = listener

        mainPlayer?.addListener(listener)
        mainPlayer?.addVideoListener(object : VideoListener {
            override fun onRenderedFirstFrame() {
                FileLogger.debug(TAG, "onRenderedFirstFrame")

                playTogether()
            }
        })

        // Loops only the video; the recording played through AudioPlayer is restarted by
        // playTogether rather than by this mode.
        mainPlayer?.repeatMode = Player.REPEAT_MODE_ALL

        if (workVideoPath.isNotEmpty()) {
            val workFile = File(workVideoPath)
            FileLogger.debug(TAG, "workFile : ${workFile.exists()} " +
                    "${MediaTaskService.videoFinishedMap.get(courseId)}"
            )
            // The mixed video is used only when its file exists and MediaTaskService has marked
            // this courseId as finished; a file with a false or missing map entry falls through to
            // the music video.
            if (workFile.exists() &&
                MediaTaskService.videoFinishedMap.get(courseId) == true) {
                mainPlayer?.prepare(createMediaSource(workVideoPath))
                mainPlayer?.playWhenReady = true
                FileLogger.debug(TAG, "播放合成视频  ${workFile.length()}")
                return
            }
        }

        // Fallback path: the music video plays silent of the recording until playTogether adds it.
        isPlayMv = true

        mainPlayer?.prepare(createMediaSource(mvPath))

        FileLogger.debug(TAG, "播放MV视频和音频")
    }

    /**
     * Parses a plain path into a Uri with no scheme, which the default data source reads as a
     * local file.
     */
    private fun createMediaSource(resourcePath: String): ProgressiveMediaSource {
        return createMediaSource(Uri.parse(resourcePath))
    }

    private fun createMediaSource(resourceUri: Uri): ProgressiveMediaSource {
        // A progressive source suits single-file media; the data source factory handles local and
        // network URIs and sends a user agent built from the app name.
        return ProgressiveMediaSource.Factory(
            DefaultDataSourceFactory(
                this,
                Util.getUserAgent(this, resources.getString(R.string.app_name))
            )
        ).createMediaSource(resourceUri)
    }

    /**
     * Called from the first-frame callback and from onResume, so it posts the work to the UI
     * thread.
     */
    private fun playTogether() {
        FileLogger.debug(TAG, "playTogether")
        runOnUiThread {
            mainPlayer?.playWhenReady = true
            if (isPlayMv) {
                playAudio()
            }
        }
    }

    private fun playAudio() {
        // Stopping first keeps repeated calls from layering two playbacks of the recording.
        AudioPlayer.stop()
        AudioPlayer.play(workAudioPath, 0)
    }

    private fun uploadToOss(file: File) {
        ReportUtils.reportWithSelfServer("second_course_finish_popup", "start_uploading_audio")
        FileLogger.debug(TAG, "uploadToOss : ${file.path}  ${file.length()}  ${file.exists()}")
        FileLogger.debug(TAG, "uploadToOss opusid: $opusId net: ${NetWorkUtil.getNetworkTypeName(MainApplication.instance)}")
        // For example, userId 42 and opusId 7 give "ops_audio/42/7/audio.wav".
        val objectKey = "ops_audio/" +
                "${AuthManager.getInstance().userId}/$opusId/audio.wav"
        mViewModel.uploadToOss(objectKey, file.absolutePath, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
            override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult) {
                FileLogger.debug("PutObject", "UploadSuccess")
                FileLogger.debug("ETag", result.eTag)
                FileLogger.debug("RequestId", result.requestId)
                FileLogger.debug(TAG, "音频上传完成，准备上报")
                // The view model is subscribed and its disposable registered on the UI thread
                // before any views are touched.
                runOnUiThread {
                    // Reporting the object key must succeed before mixing is queued and the page
                    // is left; an error hides the loading view and offers a retry.
                    mViewModel.reportOssAudio(opusId, objectKey)
                        .ioToMain()
                        .subscribe(
                            {
                                FileLogger.debug(TAG, "音频上报完成，准备生成视频")
                                runOnUiThread {
                                    // Queued before goToResult finishes this activity, while its
                                    // context is still used to enqueue the job.
                                    startMediaServiceTask(workVideoPath)
                                    goToResult()
                                }
                            },
                            {
                                FileLogger.debug(TAG, "音频上报异常：$it")
                                showHideScoringLoading(false)
                                showUploadFailedDialog()
                            }
                        ).addTo(mDisposable)
                }
            }

            // Either exception may be null; only those present are logged, and the dialog is shown
            // in every case.
            override fun onFailure(
                request: PutObjectRequest?,
                clientExcepion: ClientException?,
                serviceException: ServiceException?
            ) {
                // 请求异常
                clientExcepion?.printStackTrace()

                FileLogger.debug(TAG, "clientExcepion：${clientExcepion?.message}")
                // 服务异常
                if (serviceException != null) {
                    FileLogger.error("ErrorCode", serviceException.errorCode)
                    FileLogger.error("RequestId", serviceException.requestId)
                    FileLogger.error("HostId", serviceException.hostId)
                    FileLogger.error("RawMessage", serviceException.rawMessage)
                }
                runOnUiThread {
                    showHideScoringLoading(false)
                    showUploadFailedDialog()
                }
            }

        })
    }

    /**
     * Passes course_id, week_type and activity_id straight from this page's intent, with a
     * question count of 0 when there is no session, then finishes so the result page cannot return
     * here.
     */
    private fun goToResult() {
        FileLogger.debug(TAG, "goToResult")
        startActivity(
            ResultActivity.getIntent(
                this@VideoRecordResultActivity,
                sessionPosition,
                sessionId,
                sessionType,
                session?.questionList?.size ?: 0,
                courseSessionName,
                intent.getIntExtra("course_id", 0),
                intent.getIntExtra("week_type", 0),
                SessionActivity.TAG,
                intent.getIntExtra("activity_id", 0)
            )
        )
        finish()
    }

    private fun showUploadFailedDialog() {
        // Built through an ARouter path; the cast assumes the route resolves to
        // CommonStyleDialogFragment.
        val dialog = ARouter.getInstance().build("/dialog/CommonStyleDialogFragment")
            .withString("style", "upload_fail")
            .navigation(this@VideoRecordResultActivity) as CommonStyleDialogFragment

        dialog.setBtnOnClickListener(object : BtnOnClickListener {
            // The right button enables the finish button again so the upload can be retried; the
            // left button only dismisses, leaving it disabled.
            override fun onRightClick(v: View?) {
                super.onRightClick(v)
                resultVideoFinishBtn.isEnabled =
                    true
                dialog.dismiss()
            }

            override fun onLeftClick(v: View?) {
                super.onLeftClick(v)
                dialog.dismiss()
            }
        })
        dialog.show(supportFragmentManager, "CommonStyleDialogFragment")
    }

    private fun startMediaServiceTask(videoPath: String) {
        FileLogger.debug(TAG, "startMediaServiceTask")
        // Describes a video-mixing job for this opus; course_id is sent as a string.
        val intent = Intent(this@VideoRecordResultActivity, MediaTaskService::class.java)
        intent.action = "com.baijiahulian.madou.upload"
        val bundle = Bundle()
        bundle.putString("task", "mix_video")
        bundle.putString("video_path", videoPath)
        bundle.putString("course_id", courseId.toString())
        bundle.putInt("type", 1)
        bundle.putInt("opus_id", opusId)
        intent.putExtra("bundle", bundle)
        // JobIntentService requires one job id for all work enqueued to the same service class; 1
        // is used here.
        JobIntentService.enqueueWork(
            this@VideoRecordResultActivity,
            MediaTaskService::class.java,
            1,
            intent
        )
    }

    private fun showHideScoringLoading(
        isShow: Boolean,
        tipResId: Int = R.string.works_scoring
    ) {
        // Showing makes the overlay focusable and clickable so it absorbs input while the lottie
        // animation runs; hiding reverses this and cancels the animation.
        if (isShow) {
            loadingCl.isFocusable = true
            loadingCl.isClickable = true
            loadingCl.visibility = View.VISIBLE
            loadingAv.imageAssetsFolder = "images"
            loadingAv.setAnimation("lottie_loading.json")
            loadingAv.playAnimWithoutSystemScaleValue(loadingAv)
            loadingTipFtv.text = getString(tipResId)
        } else {
            loadingCl.isFocusable = false
            loadingCl.isClickable = false
            loadingCl.visibility = View.GONE
            loadingAv.cancelAnimation()
        }
    }

    companion object {
        const val TAG = "VideoRecordResultActivity"

        /**
         * Holds the activity weakly so the player's listener list does not keep a finished
         * activity alive.
         */
        class VideoEventListener(activity: VideoRecordResultActivity) : Player.EventListener {

            private val weakReference = WeakReference<VideoRecordResultActivity>(activity)

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                FileLogger.debug(TAG, "onPlayerStateChanged $playWhenReady  $playbackState")
                val activity = weakReference.get() ?: return
                // onStop rewinds a paused player, which can report STATE_READY again; returning
                // here keeps that from setting playWhenReady back to true in the background.
                if (activity.onPageStop) {
                    return
                }
                if (playbackState == Player.STATE_ENDED) {
                    FileLogger.debug(TAG, "播放结束")
                } else if (playbackState == Player.STATE_READY) {
                    FileLogger.debug(TAG, "播放开始")
                    activity.mainPlayer?.playWhenReady = true
                }
            }
        }
    }


}
