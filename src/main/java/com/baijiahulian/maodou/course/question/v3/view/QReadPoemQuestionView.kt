/*
 * Runs a poem-reading question. It shows the stem text and image, plays the stem audio while a 20
 * ms timer marks characters from a lyric JSON, then records and evaluates the learner's reading
 * and plays the recording back. onAdd calls init, then either sends handler message 10010 (session
 * type 4) or polls the video until rule.timestamp. showQuestion leads to play, whose audio
 * completion starts evaluation; evaluator callbacks share recordFile, timer, isWordFinished,
 * indexList and score. createWork finally turns recordFile into a clip on a background coroutine.
 */
package com.baijiahulian.maodou.course.question.v3.view

import android.content.Context
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.view.View
import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.ei.common.logging.FileLogger
import com.ixtavan.lib.response.EvaluatorResult
import com.baijiahulian.maodou.ResourceIds.ViewIds
import com.baijiahulian.maodou.camera.utils.FFMpegUtil
import com.baijiahulian.maodou.course.data.LrcModel
import com.baijiahulian.maodou.course.data.PoemScore
import com.baijiahulian.maodou.course.question.interfaces.IVideoScurbListener
import com.baijiahulian.maodou.course.question2.BaseRegulation
import com.baijiahulian.maodou.course.question2.RegulationParser
import com.baijiahulian.maodou.course.question2.ResourcePathCache
import com.baijiahulian.maodou.course.resource.Question
import com.baijiahulian.maodou.ui.interfaces.CutAudioCallback
import com.baijiahulian.maodou.utils.IAnimListener
import com.baijiahulian.maodou.utils.AnimUtil
import com.baijiahulian.maodou.utils.AppGlobals2
import com.baijiahulian.maodou.utils.AudioPlayer
import com.baijiahulian.maodou.utils.EvaluateUtils
import com.baijiahulian.maodou.utils.FileUtils
import com.baijiahulian.maodou.utils.MediaUtils
import com.baijiahulian.maodou.utils.StrUtil
import com.baijiahulian.maodou.widget.VoiceRecordView
import com.baijiahulian.maodou.widget.question.stemview.ReadPoemStemView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.google.zxing.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import me.jessyan.autosize.utils.AutoSizeUtils
import java.io.File
import java.util.Timer
import java.util.TimerTask

class QReadPoemQuestionView : QBaseEvaluateQuestionView,IVideoScurbListener {
    /**
     * Null until parseLrc reads the JSON named by rule.json; while it is null or has no lines,
     * startTimer skips highlighting.
     */
    private var lrcModel: LrcModel? = null
    /**
     * Highlight timer; non-null means highlighting is still running, which handleHoleWords checks
     * before scoring.
     */
    private var timer: Timer? = null
    /**
     * Kept apart from timer so video polling and highlighting can be cancelled independently.
     */
    private var videoTimer: Timer? = null
    /**
     * Starts false and becomes true only in cancelTimer or the empty-lyric path of startTimer;
     * onEndOfSpeech ignores the end of speech while it is false.
     */
    private var isWordFinished: Boolean = false

    /**
     * Index of the next lyric line the highlight timer is waiting for.
     */
    private var lrcIndex = 0
    /**
     * Milliseconds the highlight timer has run, grown by 20 per tick on the timer thread and reset
     * to 0 by startTimer and resetState.
     */
    @Volatile
    private var totalTime = 0
    /**
     * An empty default rule lets fields be read before init; init replaces it when regulation is
     * an RReadPoem.
     */
    private var rule: BaseRegulation.RReadPoem = BaseRegulation.RReadPoem()
    /**
     * Indices into rule.text of the characters marked so far; changed on the main thread through
     * post and handed to ReadPoemStemView.setMarkIndexes.
     */
    private var indexList: MutableList<Int> = mutableListOf()
    /**
     * Filled by init with each rule.text character that StrUtil.isChinesePunctuation rejects.
     */
    private var contentWithoutPunctuation = StringBuilder()

    @Volatile
    private var currentPosition: Long = 0

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    companion object {
        private const val TAG = "QReadPoemQuestionView"
    }

    override fun getLayoutId(): Int {
        return com.baijiahulian.tvmaodou.R.layout.q_read_poem_question_layout
    }

    override fun onAdd(qPosition: Int, sPosition: Int, delayTime: Long) {
        super.onAdd(qPosition, sPosition, delayTime)
        FileLogger.debug(
            TAG,
            "onAdd $qPosition $sPosition $delayTime"
        )
        // init runs before either branch because it creates recordFile and parses the lyric file
        // that later steps read.
        init()
        // For session type 4, message 10010 is sent at once for any question but the first, and
        // for the first one only in recovery mode 1; in other cases nothing is sent here.
        if (isFromSessionRecord()) {
            //来自录屏
            if (qPosition != 0) {
                questionHandler?.sendEmptyMessage(10010)
            } else if (qListener?.getRecoveryMode() == 1 && isFromSessionRecord()) {//恢复
                questionView?.visibility = View.VISIBLE
                questionHandler?.sendEmptyMessage(10010)
            }
        } else {
            //来自视频
            startVideoCheckTimer()
        }
    }

    private fun isFromSessionRecord(): Boolean {
        return sessionV3?.sessionType == 4
    }

    private fun init() {
        FileLogger.debug(
            TAG,
            "Init"
        )
        // The view stays hidden until showQuestion or a session-record branch makes it visible.
        questionView?.visibility = View.GONE
        // A recording left under the same file name is deleted and an empty file created, so
        // createWork and onEndOfSpeech only see audio from this attempt; an empty file counts as a
        // failed recording there.
        recordFile = File(FileUtils.cacheDir, FileUtils.getFileName(questionV3))
        if (recordFile?.parentFile?.exists() == false) {
            recordFile?.parentFile?.mkdirs()
        }
        if (recordFile?.exists() == true) {
            recordFile?.delete()
        }
        recordFile?.createNewFile()
        if (regulation is BaseRegulation.RReadPoem) {
            rule = regulation as BaseRegulation.RReadPoem
        }

        // Session type 4 uses setBackground with the context; other types set the resource
        // directly on questionView.
        if (isFromSessionRecord()) {
            setBackground(rule.backgroundRes, context)
        } else {
            questionView?.setBackgroundResource(rule.backgroundRes)
        }
        findViewById<ReadPoemStemView>(ViewIds.readPoemStemView).setStemText(rule.text)
        findViewById<ReadPoemStemView>(ViewIds.readPoemStemView).setMarkWordColor(R.color.black)
        findViewById<ReadPoemStemView>(ViewIds.readPoemStemView).setMarkIndexes(null)
        // time / 10 is integer division: with rule.duration 20.0 the threshold is 5.0, so a time
        // of 49 gives 4 and switches the view to state 6, just once, because the state check stops
        // repeats.
        findViewById<VoiceRecordView>(ViewIds.readPoemVoiceRecordView).setOnCountDownListener(object : VoiceRecordView.OnCountDownListener {
            override fun countDownTime(time: Int) {
                if (time / 10 < rule.duration / 4 && findViewById<VoiceRecordView>(ViewIds.readPoemVoiceRecordView).currentState != 6) {
                    findViewById<VoiceRecordView>(ViewIds.readPoemVoiceRecordView)?.let { it.updateViewState(6) }
                }
            }

            override fun countDownOver() {
            }
        })
        findViewById<VoiceRecordView>(ViewIds.readPoemVoiceRecordView).setOnRecordStateListener(object : VoiceRecordView.OnRecordStateListener {
            override fun backState(state: Int) {
                FileLogger.debug(
                    TAG,
                    "backState : $state"
                )
                // State 2 from the record view stops highlighting, audio and evaluation and drops
                // the marks collected so far.
                if (state == 2) {
                    resetState()
                    stopIseEvaluating()
                    indexList.clear()
                }
            }
        })
        rule.text?.forEach {
            if (!StrUtil.isChinesePunctuation(it)) {
                contentWithoutPunctuation.append(it)
            }
        }
        with(rule) {
            val path = ResourcePathCache.getResourceFile(image)
            if (path != null) {
                // Centre-crops the image and rounds its corners by 12.5 dp converted to pixels for
                // this screen.
                val requestOptions = RequestOptions.bitmapTransform(MultiTransformation(
                        CenterCrop(),
                        RoundedCorners(AutoSizeUtils.dp2px(context, 12.5f))))
                // The image loads only when verifyActivity passes; a file missing from the cache
                // is reported through reportResourceError instead.
                if (verifyActivity()) {
                    Glide.with(context).asBitmap()
                            .apply(requestOptions)
                            .load(path.absolutePath)
                            .into(findViewById<ReadPoemStemView>(ViewIds.readPoemStemView).getStemImageView())
                }
            } else {
                reportResourceError("题干图片丢失_${regulation?.questionId}")
            }
        }
        // Lyric parsing comes last and does not depend on the image having loaded.
        parseLrc()
    }

    override fun onActivityPause() {
        super.onActivityPause()
        // Pausing the activity stops the highlight timer and any playing audio but leaves
        // evaluation alone.
        resetState()
    }

    override fun releaseQuestion() {
        super.releaseQuestion()
        // Both timers are cancelled on release, since a running TimerTask would keep posting work
        // to this view.
        cancelVideoTimer()
        cancelTimer()
    }

    override fun getType(): Int {
        // Fixed type for this view; handleHoleWords' check against 10 and 99999 therefore always
        // passes here.
        return 109
    }

    override fun showQuestion() {
        FileLogger.debug(
            TAG,
            "showQuestion isUserPause : $isUserPause  isFirstRead : $isFirstRead"
        )
        super.showQuestion()
        // Returns before any state change when verifyActivity fails, so isUserPause keeps its
        // value.
        if (!verifyActivity()) {
            return
        }

        videoListener?.stopPlay()
        isShowQuestion = true
        questionView?.visibility = View.VISIBLE
        // The enter animation plays only on a first read without a user pause; a replay starts at
        // once. In both branches play runs before startTimer.
        if (isUserPause || !isFirstRead) {
            play()
            startTimer()
        } else {
            transferAnim(true, object : IAnimListener {
                override fun onAnimStart() {
                }

                override fun onAnimEnd() {
                    play()
                    startTimer()
                }
            })
        }
        // Cleared here so the next pause must come from a new lottie click.
        isUserPause = false
    }

    override fun transferAnim(enter: Boolean, listener: IAnimListener?) {
        // When needToPlayEnterAnim says no, the listener fires at once so callers such as
        // showQuestion still start playback.
        if (enter && !needToPlayEnterAnim()) {
            listener?.onAnimEnd()
            return
        }
        if (enter) {
            if (questionView == null) {
                listener?.onAnimEnd()
            } else {
                AnimUtil.enterFromRight(questionView as View, listener)
            }
        } else {
            if (questionView == null) {
                listener?.onAnimEnd()
            } else {
                AnimUtil.leaveFromLeft(questionView as View, listener)
            }
        }
    }

    override fun handleHoleWords(result: EvaluatorResult, temp: MutableList<PoemScore>) {
        FileLogger.debug(
            TAG,
            "handleHoleWords  isUserPause : $isUserPause  timer : ${timer != null} temp.size${temp.size}"
        )
        // Scoring runs only for session type 4, when not paused, once highlighting has ended
        // (timer null), and with at least one score; only the last entry of temp is used.
        if (!isUserPause && timer == null && sessionV3?.sessionType == 4 && temp.size > 0) {
            val score = cluHoleWords(result, rule.text, temp[temp.size - 1])
            poemScoreList.add(score)
            findViewById<ReadPoemStemView>(ViewIds.readPoemStemView).setMarkWordColor(R.color.color_FF5F4D)
            findViewById<ReadPoemStemView>(ViewIds.readPoemStemView).setScoreProgress(resultModel.score)
            if (getType() != 10 && getType() != 99999) {
                // Stored under questionId, or 0 when regulation is null.
                AppGlobals2.readPoemPoetry[regulation?.questionId ?: 0] = score
            }
        }
    }

    override fun handleEvaluateResult(needShowEndEffectAnim: Boolean) {
        FileLogger.debug(
            TAG,
            "handleEvaluateResult isUserPause : $isUserPause"
        )
        // A paused user gets neither a clip nor the base class handling.
        if (isUserPause) {
            return
        }

        val result = evaluateResult
        var nextQuestion: Question? = qListener?.getNextQuestionV3(rule.questionId)
        // Without word results there is no voice range, so the clip runs from 0 for the whole gap
        // to the next question's post time. For example, a gap of 15000 ms gives end = 15000. When
        // there is no next question, no clip is made in either branch.
        if (result == null || result.wordInfos.isNullOrEmpty()) {
            //评测出错 提交相应的数据以及音频
            with(nextQuestion) {
                if (this != null) {
                    val nextPostTime = RegulationParser.getPostTimeByQuestion(this)
                    createWork(0, (nextPostTime - rule.timestamp).toInt(), nextPostTime)
                }
            }
        } else {
            // With word results the clip follows the span the evaluator found, for example start
            // 1200 and end 5200 ms.
            val voiceTimeRange = EvaluateUtils.getEvaluateStartAndEndTime(result)
            FileLogger.debug(
                TAG,
                "Record voice start : ${voiceTimeRange.first}   end : ${voiceTimeRange.second}"
            )
            nextQuestion?.apply {
                val nextPostTime = RegulationParser.getPostTimeByQuestion(this)
                createWork(voiceTimeRange.first, voiceTimeRange.second, nextPostTime)
            }
        }
        // Base handling runs once the clip is queued, not once it is done, because createWork
        // returns before its coroutine finishes.
        super.handleEvaluateResult(needShowEndEffectAnim)

    }

    /**
     * Makes a clip of recordFile for this question. It checks that the recording exists and is
     * non-empty, creates the clip folder, then on Dispatchers.Default balances the voice into
     * FileUtils.getFilePath(questionV3) and cuts or copies it into clip/ under the cache dir.
     * start and end are milliseconds in the recording; nextPostTime minus rule.timestamp is the
     * gap to the next question.
     */
    fun createWork(start: Int, end: Int, nextPostTime: Long) {
        if (recordFile == null || recordFile?.exists() == false || recordFile?.length() == 0L) {
            return
        }
        if (recordFile?.path.isNullOrEmpty()) {
            return
        }
        val target = "${recordFileCacheDir?.path}${File.separator}clip${File.separator}${FileUtils.getFileName(questionV3)}"
        val clip = File("${recordFileCacheDir?.path}${File.separator}clip")
        // mkdir creates only the last level, so recordFileCacheDir itself must already exist.
        if (!clip.exists()) {
            clip.mkdir()
        }
        FileLogger.debug(
            TAG,
            "current : ${rule.timestamp}  === $questionV3 "
        )
        FileLogger.debug(
            TAG,
            "mAudioFile : ${recordFile?.length()} target : $target"
        )
        FileLogger.debug(
            TAG,
            "current : ${rule.timestamp}  nextQuestion : $nextPostTime === $questionV3 "
        )
        // Runs off the main thread; callers get no result, and success or failure is only logged.
        GlobalScope.launch(Dispatchers.Default) {
            FFMpegUtil.dynamicBalanceVoice(recordFile!!.path, FileUtils.getFilePath(questionV3), -17.0, ".wav", object : FFMpegUtil.SynthesisCallback {
                override fun onSuccess(output: String?) {
                    // The plain copy happens only when both the voice span and the gap are zero or
                    // negative; if either is positive the balanced output is cut instead. Example:
                    // start 0, end 0 and nextPostTime equal to rule.timestamp copy recordFile
                    // unchanged.
                    if (end - start <= 0 && nextPostTime - rule.timestamp <= 0) {
                        FileLogger.debug("QVideoReadPoemView", "文件需剪切时长异常，直接copy文件 ${(end - start) / 1000.0}  ${(nextPostTime - rule.timestamp).toDouble() / 1000}")
                        GlobalScope.launch {
                            if (FileUtils.copyFile(recordFile, target)) {
                                FileLogger.debug("QVideoReadPoemView", "copy文件成功，延迟音频")
                            } else {
                                FileLogger.debug("QVideoReadPoemView", "文件copy失败")
                            }
                        }
                    } else {
                        FileLogger.debug(
                            TAG,
                            "音频剪切时间正常 ${(end - start) / 1000.0}  ${(nextPostTime - rule.timestamp).toDouble() / 1000}"
                        )
                        // Times go in as seconds: start 1200 and end 5200 ms give "1.2" and 4.0,
                        // and a 15000 ms gap gives 15.0.
                        MediaUtils.cutAudio(output!!, "${start / 1000.0}", (end - start) / 1000.0, (nextPostTime - rule.timestamp) / 1000.0, target, object : CutAudioCallback {
                            override fun onSuccess() {
                                FileLogger.debug(
                                    TAG,
                                    "MediaUtils.cutAudio : onSuccess"
                                )
                            }

                            override fun onFailed() {
                                FileLogger.debug(
                                    TAG,
                                    "MediaUtils.cutAudio : onFailed"
                                )
                            }
                        })
                    }
                }

                // A failed balance step makes no clip and logs nothing.
                override fun onFailed() {
                }
            })
        }
    }

    /**
     * Locked on this instance and guarded by hasCalledEndSpeech, so the body runs once even if end
     * of speech is reported twice.
     */
    @Synchronized
    override fun onEndOfSpeech() {
        FileLogger.debug(
            TAG,
            "onEndOfSpeech  isUserPause : $isUserPause  isWordFinished : $isWordFinished"
        )
        if (hasCalledEndSpeech) return
        // Set before the pause and isWordFinished checks, so a call that returns early still uses
        // up the one call.
        hasCalledEndSpeech = true
        // While highlighting still runs (isWordFinished false) or the user has paused, the
        // recording is not played back.
        if (isUserPause || !isWordFinished) {
            return
        }
        // isPlaySelf keeps the lottie click handler set in play from restarting while the
        // learner's recording plays.
        isPlaySelf = true
        findViewById<ReadPoemStemView>(ViewIds.readPoemStemView).setProgress(0.6f)
        findViewById<VoiceRecordView>(ViewIds.readPoemVoiceRecordView).updateViewState(3)
        FileLogger.debug(
            TAG,
            "recordFile ${recordFile?.exists()} length ${recordFile?.length()}"
        )
        if (recordFile == null || recordFile?.exists() == false || recordFile?.length() == 0L) {
            //音频文件失效，直接跳过
            FileLogger.debug(
                TAG,
                "record file is wrong : $score"
            )
            // A missing or empty recording skips playback: score is 1 when AppConfig says the TV
            // needs a recording, which leads to the repeat prompt, and 3 otherwise, which goes
            // straight to checkResult.
            score = if (AppConfig.instance.isTVNeedRecord) 1 else 3
            isPlaySelf = false
            isEvaluateSuccess = true
            findViewById<VoiceRecordView>(ViewIds.readPoemVoiceRecordView).updateViewState(0)
            if (score == 1) {
                showRepeatLottie()
            } else {
                checkResult()
            }
            return
        }
        var filePath = ""
        recordFile?.let {
            filePath = it.absolutePath
        }
        // The listeners below are attached to the player returned right after this play call.
        AudioPlayer.play(filePath, 0)
        AudioPlayer.getMediaPlayer()?.setOnCompletionListener {
            FileLogger.debug(
                TAG,
                "play self audio finish score : $score"
            )
            findViewById<VoiceRecordView>(ViewIds.readPoemVoiceRecordView).updateViewState(0)
            isPlaySelf = false
            // The repeat prompt appears only on a first read with score 1; a low score after that
            // goes to checkResult.
            if (score == 1 && isFirstRead) {
                showRepeatLottie()
            } else {
                checkResult()
            }
        }
        // Any playback error forces score 1. Returning true keeps MediaPlayer from also calling
        // the completion listener.
        AudioPlayer.getMediaPlayer()?.setOnErrorListener { _, _, _ ->
            FileLogger.debug(
                TAG,
                "play self audio onError : $score"
            )
            score = 1
            isPlaySelf = false
            findViewById<VoiceRecordView>(ViewIds.readPoemVoiceRecordView).updateViewState(0)
            checkResult()
            true
        }
    }

    override fun onErrorOfSpeech() {
        FileLogger.debug(
            TAG,
            "onErrorOfSpeech"
        )
        // A failed evaluation sets score 1 and zero totals before checkResult, then stores a
        // PoemScore holding only the plain text so the map still has an entry for this question.
        isEvaluateSuccess = false
        score = 1
        totalScore = 0
        overallScore = 0
        checkResult()
        val poemScore = PoemScore()
        poemScore.text = SpannableStringBuilder(rule.text)
        AppGlobals2.readPoemPoetry[regulation?.questionId ?: 0] = poemScore
        val nextQuestion = qListener?.getNextQuestionV3(rule.questionId)
        // With a next question the clip spans the whole gap to it. Without one, nextPostTime is 0
        // and end is rule.duration / 1000, so a duration of 20000.0 gives 20.
        if (nextQuestion != null) {
            val nextPostTime = RegulationParser.getPostTimeByQuestion(nextQuestion)
            FileLogger.debug(
                TAG,
                "evaluatorError ${(nextPostTime - rule.timestamp) / 1000}"
            )
            createWork(0, (nextPostTime - rule.timestamp).toInt(), nextPostTime)
        } else {
            createWork(0, (rule.duration / 1000).toInt(), 0)
        }
    }

    override fun onVolumeChanged(volume: Int, data: ByteArray) {
        super.onVolumeChanged(volume, data)
        // Forwards the level so the record view can draw it.
        findViewById<VoiceRecordView>(ViewIds.readPoemVoiceRecordView).inputVoiceVolume(volume)
    }

    private fun resetState() {
        FileLogger.debug(
            TAG,
            "resetState"
        )
        // cancelTimer also sets isWordFinished true, so an end of speech after a reset is not
        // dropped for that reason.
        cancelTimer()
        AudioPlayer.stop()
        findViewById<ReadPoemStemView>(ViewIds.readPoemStemView).setMarkWordColor(R.color.color_222222)
        totalTime = 0
        lrcIndex = 0
        findViewById<VoiceRecordView>(ViewIds.readPoemVoiceRecordView).updateViewState(0)
    }

    private fun showRepeatLottie() {
        FileLogger.debug(
            TAG,
            "showRepeatLottie"
        )
        // checkResult runs before state 5 is shown.
        checkResult()
        findViewById<VoiceRecordView>(ViewIds.readPoemVoiceRecordView).updateViewState(5)
    }

    private fun play() {
        FileLogger.debug(
            TAG,
            "play"
        )
        // The video is stopped so it does not overlap the stem audio.
        videoListener?.stopPlay()
        findViewById<VoiceRecordView>(ViewIds.readPoemVoiceRecordView).updateViewState(0)
        findViewById<ReadPoemStemView>(ViewIds.readPoemStemView).setProgress(1f)
        findViewById<ReadPoemStemView>(ViewIds.readPoemStemView).setAnimListener(null)
        findViewById<ReadPoemStemView>(ViewIds.readPoemStemView).setMarkWordColor(R.color.color_FFAF38)
        // A click while the learner's recording is not playing counts as a user pause: it stops
        // evaluation, clears marks and sends message 10010 again; showQuestion then skips the
        // enter animation because isUserPause is true.
        findViewById<ReadPoemStemView>(ViewIds.readPoemStemView).setLottieClickListener(View.OnClickListener {
            FileLogger.debug(
                TAG,
                "click readPoemStemView : $isPlaySelf "
            )
            if (!isPlaySelf) {
                isUserPause = true
                findViewById<ReadPoemStemView>(ViewIds.readPoemStemView).getLottieVoiceView().setEnabled(false)
                stopIseEvaluating()
                resetState()
                indexList.clear()
                questionHandler?.sendEmptyMessage(10010)
            }
        })
        val audioPath = rule.audio
        // The lottie stays disabled while the stem audio plays and is enabled again, with
        // evaluation started, on completion. If the audio file is missing from the cache, the
        // lottie is enabled but evaluation is not started here.
        if (audioPath.isNotEmpty()) {
            val audioFile = ResourcePathCache.getResourceFile(audioPath)
            if (audioFile != null) {
                AudioPlayer.play(audioFile.absolutePath, 0)
                findViewById<ReadPoemStemView>(ViewIds.readPoemStemView).getLottieVoiceView().setEnabled(false)
                AudioPlayer.getMediaPlayer()?.setOnCompletionListener {
                    FileLogger.debug(
                        TAG,
                        "play stem audio finish. ready to evaluate"
                    )
                    findViewById<ReadPoemStemView>(ViewIds.readPoemStemView).setMarkWordColor(R.color.color_222222)
                    // The marks collected during playback go to the view, then the list is emptied
                    // for the next round.
                    findViewById<ReadPoemStemView>(ViewIds.readPoemStemView).setMarkIndexes(indexList)
                    indexList.clear()
                    findViewById<ReadPoemStemView>(ViewIds.readPoemStemView).getLottieVoiceView().setEnabled(true)
                    startToEvaluate(rule.text, rule.duration)
                }
            } else {
                findViewById<ReadPoemStemView>(ViewIds.readPoemStemView).getLottieVoiceView().setEnabled(true)
            }
            FileLogger.debug(
                TAG,
                "play audioPath $audioFile "
            )
        } else {
            FileLogger.debug(
                TAG,
                "play audioPath is null "
            )
            // With no stem audio, evaluation starts at once and no marks have been collected.
            findViewById<ReadPoemStemView>(ViewIds.readPoemStemView).setMarkWordColor(R.color.color_222222)
            findViewById<ReadPoemStemView>(ViewIds.readPoemStemView).setMarkIndexes(indexList)
            indexList.clear()
            findViewById<ReadPoemStemView>(ViewIds.readPoemStemView).getLottieVoiceView().setEnabled(true)
            startToEvaluate(rule.text, rule.duration)
        }
        FileLogger.debug(
            TAG,
            "play audio${audioPath}  "
        )
    }

    private fun startToEvaluate(content: String, during: Double) {
        // Does nothing when recordFile is null, so init must have run first.
        if (recordFile != null) {
            FileLogger.debug(
                TAG,
                "startToEvaluate content $content  during: $during"
            )
            startEvaluateAudio(content, during, recordFile!!)
            findViewById<ReadPoemStemView>(ViewIds.readPoemStemView).startAnim()
            // rule.duration is truncated to Int for the record view's countdown.
            findViewById<VoiceRecordView>(ViewIds.readPoemVoiceRecordView).updateViewState(2, rule.duration.toInt(), true)
        }
    }

    override fun cloudExitAnimEnd() {
        FileLogger.debug(
            TAG,
            "cloudExitAnimEnd"
        )
        super.cloudExitAnimEnd()
        // Type 4 shows the view and plays system audio, whose end sends message 10010; other types
        // poll the video again.
        if (isFromSessionRecord()) {
            questionView?.visibility = View.VISIBLE
            playSystemAudio()
        } else {
            startVideoCheckTimer()
        }
    }

    private fun playSystemAudio() {
        FileLogger.debug(
            TAG,
            "playSystemAudio"
        )
        AudioPlayer.play("Y12.mp3", 1)
        AudioPlayer.getMediaPlayer()?.setOnCompletionListener {
            questionHandler?.sendEmptyMessage(10010)
        }
    }

    private fun parseLrc() {
        // A missing lyric file is reported and lrcModel keeps its previous value, so startTimer
        // sees no lines only if it was still null.
        val path_ = ResourcePathCache.getResourceFile(rule.json)
        val absolutePath = path_?.absolutePath
        if (absolutePath.isNullOrEmpty()) {
            reportResourceError("歌词文件路径为空_${regulation?.questionId}")
            return
        }
        var str = FileUtils.readFile(absolutePath)
        val gson = Gson()
        lrcModel = gson.fromJson(str, LrcModel::class.java)
        FileLogger.debug(
            TAG,
            "parseLrc $lrcModel"
        )
    }

    /**
     * Marks characters in step with the stem audio: each 20 ms tick adds 20 to totalTime and, once
     * it reaches the current line's startTime in ms, marks that line and moves to the next one.
     * The lyric line index is used as the position among non-punctuation characters.
     */
    fun startTimer() {
        FileLogger.debug(
            TAG,
            "startTimer() called"
        )
        // With no lines there is nothing to time, so the word phase counts as finished and the
        // marks are cleared on the main thread.
        if (lrcModel == null || lrcModel?.lines.isNullOrEmpty()) {
            isWordFinished = true
            post {
                indexList.clear()
                FileLogger.debug(
                    TAG,
                    "字幕为空 updateContent indexList : ${indexList} new index:  "
                )
                findViewById<ReadPoemStemView>(ViewIds.readPoemStemView).setMarkWordColor(R.color.color_222222)
                findViewById<ReadPoemStemView>(ViewIds.readPoemStemView).setMarkIndexes(indexList)
            }
            return
        }
        val lrcList = lrcModel?.lines.orEmpty()
        // startTime is in seconds, so 0.5 becomes 500.
        var lrcItemStartTime = lrcModel?.lines!![0]?.startTime?.times(1000)
        // Any earlier timer is cancelled first, which also sets isWordFinished true.
        cancelTimer()
        totalTime = 0
        lrcIndex = 0
        timer = Timer()
        timer?.schedule(object : TimerTask() {
            override fun run() {
                // The lock is the class object, shared by every instance of this view.
                synchronized(QReadPoemQuestionView::class.java) {
                    totalTime += 20
                    // Example: lines at 0.5 s and 1.2 s. The 25th tick gives 500, marks index 0
                    // and sets the threshold to 1200; the 60th tick marks index 1 and, with no
                    // line left, cancels the timer. At most one line is marked per tick.
                    if (totalTime >= lrcItemStartTime!!) {
                        val i = lrcIndex
                        FileLogger.debug(
                            TAG,
                            "totalTime $totalTime  question : $lrcItemStartTime  index $lrcIndex"
                        )
                        lrcIndex++
                        if (lrcList.size <= lrcIndex) {
                            cancelTimer()
                        } else {
                            lrcItemStartTime = lrcList[lrcIndex].startTime*1000
                        }
                        // The colour is set on the main thread, as views may only be touched there
                        post { findViewById<ReadPoemStemView>(ViewIds.readPoemStemView).setMarkWordColor(R.color.color_FFAF38) }
                        // Gets the saved index i of the line just reached, since lrcIndex has
                        // already moved on.
                        updateContent(i)
                    }
                }
            }
        }, 0, 20)
    }

    /**
     * Both timers are cancelled first, so only one poll runs and highlighting stops before the
     * question is shown again.
     */
    fun startVideoCheckTimer() {
        FileLogger.debug(
            TAG,
            "startTimer() called"
        )
        cancelTimer()
        cancelVideoTimer()
        videoTimer = Timer()
        // Polls the video position every 20 ms and shows the question once it is within 100 ms
        // either side of rule.timestamp. A 200 ms window is wide enough that a 20 ms poll hits it
        // during normal playback. A start time of 0 shows the question on the first tick.
        videoTimer?.schedule(object : TimerTask() {
            override fun run() {
                // currentPosition is written on the main thread (the player refuses others) and read on the timer
                // thread, which is why it is volatile; the check below sees the last value read.
                post { currentPosition = videoListener?.getCurrentPosition() ?: 0 }
                if (rule.timestamp != 0L) {
                    FileLogger.debug(
                        TAG,
                        "readpoem start timer delay ${rule.timestamp} current : $currentPosition"
                    )
                    // Example: a timestamp of 5000 shows the question for positions 4901 to 5099.
                    if (currentPosition > (rule.timestamp.toInt() - 100) && currentPosition < (rule.timestamp.toInt() + 100)) {
                        FileLogger.debug(
                            TAG,
                            "will to show question"
                        )
                        // This is TimerTask.cancel, so only this task stops; videoTimer stays set
                        // until cancelVideoTimer.
                        cancel()
                        post {
                            questionHandler?.sendEmptyMessage(10010)
                        }
                    }
                } else {
                    FileLogger.debug(
                        TAG,
                        "start timer delay 0"
                    )
                    cancel()
                    post {
                        questionHandler?.sendEmptyMessage(10010)
                    }
                }
            }
        }, 0, 20)
    }

    /**
     * Can be called with no timer running; it still sets isWordFinished true, which lets
     * onEndOfSpeech go on.
     */
    fun cancelTimer() {
        FileLogger.debug(
            TAG,
            "cancelTimer() called"
        )
        isWordFinished = true
        timer?.cancel()
        timer = null
    }

    fun cancelVideoTimer() {
        videoTimer?.cancel()
        videoTimer = null
    }

    /**
     * Runs on the timer thread; the index is mapped there and only the list change and view update
     * are posted.
     */
    private fun updateContent(i: Int) {
        FileLogger.debug(
            TAG,
            "updateContent $i"
        )
        val newIndex = findIndexWithPunctuation(i)

        // -1 when the lyric has more lines than rule.text has non-punctuation characters; such
        // lines mark nothing.
        if (newIndex == -1) {
            return
        }
        post {
            indexList.add(newIndex)
            FileLogger.debug(
                TAG,
                "updateContent indexList : ${indexList.toString()} new index:  $newIndex"
            )
            findViewById<ReadPoemStemView>(ViewIds.readPoemStemView).setMarkIndexes(indexList)
        }
    }


    /**
     * Maps i, the position of a character among the non-punctuation characters only, back to its
     * index in rule.text. For content "春眠，不觉" and i = 2, the comma raises the skip count to 1,
     * so '不' at index 3 matches 1 + 2 == 3 and 3 is returned. Returns -1 when i is past the last
     * such character or content is null.
     */
    private fun findIndexWithPunctuation(i: Int): Int {
        rule.text?.let {
            var index = 0
            for (temp in 0 until it.length) {
                if (StrUtil.isChinesePunctuation(it[temp])) {
                    index++
                } else {
                    if (index + i == temp) {
                        return temp
                    }
                }
            }
        }
        return -1
    }


    override fun onScrubStart(position: Int) {

    }

    override fun onScrubMove(position: Int) {

    }

    /**
     * Scrubbing back before the question's timestamp restarts polling, but only for the first
     * question of the first session; for example stopping at 3000 with timestamp 5000 restarts it.
     */
    override fun onScrubStop(position: Int) {
        if (position < rule.timestamp && questionPosition == 0 && sessionPosition == 0) {
            startVideoCheckTimer()
        }
    }

    override fun needEvaluateAgain(): Boolean {
        return true
    }

    override fun needAutoEvaluate(): Boolean {
        return true
    }

    override fun needChangeMagicStoneLottie(): Boolean {
        return true
    }
}
