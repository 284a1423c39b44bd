/*
 * Runs a spoken-reading question: it builds a speech evaluator for a recording file, starts it,
 * and sends the evaluator's callbacks back into the view through a listener that holds the view
 * weakly. A final result becomes a word-level grade of 1 to 3, an error count, and a coloring of
 * misread characters. Completion is gated by an atomic counter: end of speech, evaluator errors,
 * failed starts and manual stops each call checkResult, and the second call runs the stored
 * runnable that picks between re-reading and the end animation. The activity stop and user pause
 * flags cut off the later callbacks.
 */
package com.baijiahulian.maodou.course.question.v3.view

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.format.DateUtils
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.util.Log
import androidx.core.content.ContextCompat
import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.ei.common.logging.FileLogger
import com.ixtavan.ei.config.ConfigManager
import com.ixtavan.lib.speech.SpeechEvalException
import com.ixtavan.lib.speech.SpeechEvalConfig
import com.ixtavan.lib.speech.SpeechEvaluator
import com.ixtavan.lib.config.EvalConfig
import com.ixtavan.lib.speech.socket.EvalListener
import com.ixtavan.lib.response.BaseInfo
import com.ixtavan.lib.response.ContentInfo
import com.ixtavan.lib.response.EvaluatorResult
import com.ixtavan.lib.response.WordInfosItem
import com.baijiahulian.maodou.course.data.EvaluationResultModel
import com.baijiahulian.maodou.course.data.PoemScore
import com.baijiahulian.maodou.course.question.view.BaseQuestionView
import com.baijiahulian.maodou.data.vo.VoiceResult
import com.baijiahulian.maodou.utils.AudioPlayer
import com.baijiahulian.maodou.utils.FileUtils
import com.baijiahulian.maodou.utils.StrUtil
import com.google.zxing.R
import java.io.File
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicInteger

abstract class QBaseEvaluateQuestionView : BaseQuestionView {

    /**
     * The last final result accepted by the listener. It is written only when the view was neither
     * stopped nor paused at that moment.
     */
    protected var evaluateResult: EvaluatorResult? = null
    /**
     * Filled by the listener's onResult with the text, request id and overall score.
     * calScoreInWords rewrites its errorIndexes on every call.
     */
    var resultModel = EvaluationResultModel()

    var isError = false
    @Volatile
    var hasCalledEndSpeech = false

    /**
     * The grade from 1 to 3 set by evaluatorSuccess. A value of 1 or less on the first read
     * triggers the single retry prompt in handleEvaluateResult.
     */
    protected var score = 1
    var totalScore = 0
    var overallScore = 0
    var isRestart = false

    var isShowQuestion = false

    /**
     * Set by onBeginOfSpeech and copied into the VoiceResult, the resultModel and the magic stone
     * call, so it only holds a value once the evaluator has begun.
     */
    protected var requestId = ""

    var isEvaluateSuccess = false

    var isStop = false
    var isUserPause = false

    var isPlaySelf = false

    /**
     * One entry is appended per startEvaluateAudio call. The final onResult hands a copy to
     * handleHoleWords and clears this list, so each evaluation starts with an empty list.
     */
    var poemScoreList = ArrayList<PoemScore>()
    /**
     * Counts checkResult calls. The result handler runs once the count reaches 2, and again on
     * every later call, because the comparison is >= rather than equality.
     */
    protected var hasAllReady = AtomicInteger(0)
    /**
     * Calls needToShowEndEffectAnim() when it runs, not when it is built, so subclass overrides
     * are honoured.
     */
    private val handleEvaResultRunnable: Runnable

    var isFirstRead = true
    var evaluator: SpeechEvaluator? = null
    var isShowingMagicStone = false
    var recordFileCacheDir: File? = null
    var recordFile: File? = null

    constructor(context: Context) : super(context) {
        // Because this runs from the constructor, an override of createRecordFolder runs before
        // the subclass's own properties are initialised.
        createRecordFolder()
        handleEvaResultRunnable = Runnable { handleEvaluateResult(needToShowEndEffectAnim()) }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        createRecordFolder()
        handleEvaResultRunnable = Runnable { handleEvaluateResult(needToShowEndEffectAnim()) }
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        createRecordFolder()
        handleEvaResultRunnable = Runnable { handleEvaluateResult(needToShowEndEffectAnim()) }
    }

    override fun needTips(): Boolean {
        return false
    }

    private fun restoreVoice() {
        FileLogger.debug(TAG, "restoreVoice isRestart: $isRestart")
        FileLogger.debug(TAG, "restoreVoice isShowingMagicStone: $isShowingMagicStone")
        FileLogger.debug(TAG, "restoreVoice question.qTypeId != Constants.QUESTION_RECORD: ${question.qTypeId != 100}")
        // This is true only on the first resume after onActivityRestart, and only while the
        // question is shown and the magic stone is not showing. isRestart is cleared below in
        // every case, so later resumes do nothing.
        if (needRestoreVoice()) {
            FileLogger.debug(TAG, "restoreVoice: ")
            questionHandler?.sendEmptyMessage(10010)
        }
        isRestart = false
    }

    open fun needRestoreVoice(): Boolean {
        return isRestart && !isShowingMagicStone && isShowQuestion
    }

    override fun onActivityResume() {
        FileLogger.debug(TAG, "onActivityResume ")
        super.onActivityResume()
        restoreVoice()
    }

    override fun onActivityRestart() {
        FileLogger.debug(TAG, "onActivityRestart ")
        super.onActivityRestart()
        isRestart = true
        isStop = false
    }

    override fun onActivityStop() {
        FileLogger.debug(TAG, "onActivityStop ")
        super.onActivityStop()
        // The flag is set before the evaluator is stopped. Any result or end-of-speech callback
        // that stop triggers is then dropped by the isStop checks, and checkResult is not counted
        // for it.
        isStop = true
        evaluator?.stop()
    }

    override fun onActivityDestroy() {
        FileLogger.debug(TAG, "onActivityDestroy ")
        super.onActivityDestroy()
        releaseQuestion()
    }

    override fun releaseQuestion() {
        FileLogger.debug(TAG, "releaseQuestion ")
        super.releaseQuestion()
        // Cancelling and dropping both references means late callbacks reach no listener. The
        // listener holds the view only weakly, so the evaluator never keeps the view alive.
        evaluator?.cancel()
        evaluator = null
        evaluationListener = null
    }

    override fun showQuestion() {
        FileLogger.debug(TAG, "showQuestion ")
        super.showQuestion()
        if (!verifyActivity()) return
    }

    /**
     * 准备识别器
     */
    private fun prepareEvaluator(file: File?) {
        // Each call replaces the evaluator. The audio file's absolute path is passed as the
        // reference text, and real-time partial results are requested only when the subclass asks
        // for auto evaluation.
        evaluator = SpeechEvalConfig.createEvaluator(
            EvalConfig.newBuilder()
                .setType(1)
                .setLang(0)
                .setQuestionType(1)
                .setTargetUser(13)
                .setReferenceText(file?.absolutePath)
                .setEnableSaveAudio(true)
                .setDetectLongPause(true)
                .setDetectReadingCompleted(true)
                .setTolerableSilenceInSecond(5.0)
                .setRequireRealTimeResult(needAutoEvaluate())
                .build()
        )
    }

    open fun createRecordFolder() {
        val fileFolder = File(FileUtils.getRecordCacheDirPath())
        FileLogger.debug(
            TAG,
            "createRecordFolder $fileFolder fileFolder.exists(): ${fileFolder.exists()}"
        )
        recordFileCacheDir = fileFolder
        if (!fileFolder.exists()) {
            FileUtils.createFolder(fileFolder)
        }
    }

    /**
     * 开始评测音频
     *
     * @param evaText    评测字符串
     * @param duringTime 录音时间
     * @param audioFile  存储音频文件
     */
    open fun startEvaluateAudio(evaText: String, duringTime: Double, audioFile: File) {
        // A stopped or user-paused question starts nothing: no evaluator, no poemScoreList entry
        // and no checkResult call.
        if (isStop || isUserPause) {
            FileLogger.debug(
                TAG,
                "startEvaluateAudio current activity is stop so we don't need to do anymore"
            )
            return
        }
        hasCalledEndSpeech = false
        recordFile = audioFile
        prepareEvaluator(audioFile)
        // This PoemScore carries the reference text. Later, onResult passes it to handleHoleWords
        // inside the copied list.
        val temp = PoemScore()
        temp.text = SpannableStringBuilder(evaText)
        poemScoreList.add(temp)
        evaluationListener = EvaluationListener(evaText, WeakReference(this))
        AudioPlayer.play("tone_start_record.mp3", 1)
        if (!audioFile.parentFile.exists()) {
            FileLogger.debug(TAG, "评测前创建音频文件夹")
            audioFile.parentFile.mkdirs()
        }
        // Without recording enabled, the evaluator is prepared but never started. The outcome then
        // comes from stopIseEvaluating, which builds an empty result.
        if (AppConfig.isTVNeedRecord) {
            val result = evaluator?.start(evaText, duringTime, evaluationListener!!)
            // Only a return value of 0 counts as a started evaluation. A null evaluator or any
            // other code reports the error and counts as one of the two checkResult signals.
            if (result == null || result != 0) {
                FileLogger.error(TAG, "startEvaluateAudio: 识别失败,错误码：$result")
                onErrorOfSpeech()
                checkResult()
            } else {
                FileLogger.debug(TAG, "startEvaluateAudio:开始音频流评测 ")
                FileLogger.debug(TAG, "startEvaluateAudio: mAudioFilePath" + audioFile.path)
            }
            AudioPlayer.getMediaPlayer()?.setOnCompletionListener { }
        }
    }

    fun isEvaluating(): Boolean {
        return evaluator?.isEvaluating ?: false
    }

    fun stopIseEvaluating() {
        FileLogger.debug(TAG, "stopIseEvaluating")
        evaluator?.let {
            // While evaluating, stopping the evaluator lets the listener deliver the result and
            // end-of-speech callbacks, which do the bookkeeping.
            if (evaluator!!.isEvaluating) {
                evaluator?.let {
                    it.stop()
                }
            } else {
                // When recording is disabled, an empty final result is pushed through the
                // listener. evaluatorSuccess then forces the full grade: score 3, totalScore 100
                // and no errors.
                if (!AppConfig.isTVNeedRecord) {
                    val evaluatorResult = EvaluatorResult()
                    evaluatorResult.wordInfos = ArrayList()
                    evaluatorResult.baseInfo = BaseInfo()
                    evaluatorResult.contentInfo = ContentInfo()
                    evaluationListener?.onResult(evaluatorResult, true)
                }
                // Here checkResult runs before onEndOfSpeech, the reverse of the listener's order.
                checkResult()
                onEndOfSpeech()
            }
        }
    }

    protected var evaluationListener: EvaluationListener? = null

    companion object {
        const val TAG = "QBaseEvaluateQuestionView"

        class EvaluationListener(
            private val evaText: String,
            private val weakReference: WeakReference<QBaseEvaluateQuestionView>
        ) :
            EvalListener {
            override fun onResult(result: EvaluatorResult, isLast: Boolean) {
                FileLogger.debug(TAG, "onResult: $isLast")
                // Partial real-time results are ignored. Only the last result drives scoring.
                if (!isLast) return
                val activity = getReference() ?: return
                if (activity.isStop || activity.isUserPause) {
                    FileLogger.debug(
                        TAG,
                        "onResult current activity is stop so we don't need to do anymore " + activity.isStop + "  " + activity.isUserPause
                    )
                    return
                }
                activity.evaluateResult = result
                FileLogger.debug(TAG, "onResult: 评测结束 $result")
                FileLogger.debug(TAG, "onResult result: $result}")
                val voiceResult = VoiceResult()
                voiceResult.requestId = activity.requestId
                val tempPoemScoreList = ArrayList<PoemScore>()
                // The list is copied before it is cleared, so handleHoleWords works on a snapshot.
                // A new startEvaluateAudio cannot change that snapshot.
                tempPoemScoreList.addAll(activity.poemScoreList)
                activity.poemScoreList.clear()

                activity.resultModel.evaText = evaText
                activity.resultModel.requestId = activity.requestId
                voiceResult.overallScore = result.overall
                voiceResult.wordInfos = result.wordInfos
                activity.resultModel.overallScore = result.overall

                activity.handleHoleWords(result, tempPoemScoreList)
                activity.evaluatorSuccess(voiceResult)
            }

            override fun onError(error: SpeechEvalException) {
                FileLogger.debug(TAG, "onError: $error")
                val activity = getReference() ?: return
                FileLogger.debug(TAG, "onError2: $error")
                // Errors are counted toward readiness even when the view is stopped or paused,
                // unlike onResult and onEndOfSpeech.
                activity.checkResult()
                activity.onErrorOfSpeech()
            }

            override fun onBeginOfSpeech(requsetId: String) {
                FileLogger.debug(TAG, "onBeginOfSpeech: evaluator begin $requsetId")
                val activity = getReference() ?: return
                FileLogger.debug(TAG, "onBeginOfSpeech: evaluator begin2 $requsetId")
                activity.requestId = requsetId
            }

            override fun onEndOfSpeech() {
                FileLogger.debug(TAG, "onEndOfSpeech: evaluator stoped")
                val activity = getReference() ?: return
                FileLogger.debug(TAG, "onEndOfSpeech: evaluator stoped2")
                if (activity.isStop || activity.isUserPause) {
                    FileLogger.debug(
                        TAG,
                        "onEndOfSpeech current activity is stop so we don't need to do anymore " + activity.isStop + "  " + activity.isUserPause
                    )
                    return
                }
                // When stopped or paused, this path returns early, so checkResult is not counted
                // for that evaluation.
                activity.onEndOfSpeech()
                activity.checkResult()

            }

            override fun onVolumeChanged(volume: Int, data: ByteArray) {
                val activity = getReference() ?: return
                activity.onVolumeChanged(volume, data)
            }

            private fun getReference(): QBaseEvaluateQuestionView? {
                return weakReference.get()
            }
        }
    }

    abstract fun onEndOfSpeech()

    abstract fun needAutoEvaluate(): Boolean

    abstract fun handleHoleWords(result: EvaluatorResult, tempPoemScoreList: MutableList<PoemScore>)

    open fun onVolumeChanged(volume: Int, data: ByteArray) {

    }

    abstract fun onErrorOfSpeech()

    private fun calScoreInWords(
        originWords: PoemScore,
        fromIndex: Int,
        count: Int,
        wordsInfo: List<WordInfosItem>
    ): PoemScore {
        // The same object is mutated and returned. Spans and scores land on the caller's
        // PoemScore.
        val score = originWords
        val threshold = ConfigManager.getInstance().speechConfig.threshold
        if (fromIndex < 0 || fromIndex >= wordsInfo.size) {
            return score
        }
        // The window is clamped to the word list. For example, fromIndex 0 with count 5 over 4
        // words gives endIndex 3. Count 3 over 4 words gives endIndex 2, so the window holds 3
        // words.
        val endIndex = if (fromIndex + count < wordsInfo.size) (fromIndex + count - 1) else wordsInfo.lastIndex
        val words = wordsInfo.subList(fromIndex, endIndex + 1)
        //errorIndexes清空
        resultModel.errorIndexes.clear()
        var correctCount = 0.0
        var sIndex = 0
        //过滤标点
        var charIndex = 0
        // Text characters and words are walked in step. A punctuation character advances only
        // charIndex, so the text "春眠，不觉" lines up with four words: the comma at index 2 is skipped
        // and 不 meets the third word.
        while (charIndex < score.text.length && sIndex < words.size) {
            FileLogger.debug(
                TAG,
                "word check for Chinense charactor For " + score.text[charIndex] + " : " + StrUtil.isChinesePunctuation(
                    score.text[charIndex]
                )
            )
            if (StrUtil.isChinesePunctuation(score.text[charIndex])) {
                charIndex++
                continue
            }

            val wordScore = words[sIndex].baseInfo.pronunciationScore

            FileLogger.debug(
                TAG,
                "wordScore For " + score.text[charIndex] + " : " + wordScore
            )
            // A character is marked only when it equals the word's text and that word's
            // pronunciation score is below the threshold. A mismatched character still advances
            // both indices. correctCount counts these marked characters.
            if (score.text[charIndex].toString() == words[sIndex].baseInfo.textContent && wordScore < threshold) {
                correctCount++  //错误字的个数
                val color = ForegroundColorSpan(
                    ContextCompat.getColor(context, R.color.color_F46A42)
                )
                FileLogger.debug(
                    TAG,
                    "setSpan : " + score.text[charIndex] + "  start : " + charIndex + "  end : " + (charIndex + score.text[charIndex].toString().length)
                )
                resultModel.errorIndexes.add(charIndex)
                score.text.setSpan(
                    color, charIndex,
                    charIndex + score.text[charIndex].toString().length,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                )
            }
            charIndex++
            sIndex++
        }
        val wordSum = (endIndex - fromIndex + 1)
        // The penalty is the share of marked words in the window. For example, 1 marked word out
        // of 4 gives pSum 25, a score of 75 and an errorCount of 1. An empty window yields 0, so
        // the score is 100.
        var pSum = if (wordSum > 0) 100 * correctCount / wordSum else 0.0
        score.score = 100 - pSum.toInt()
        score.errorCount = correctCount.toInt()
        Log.d(TAG, "错字个数：$correctCount")
        Log.d(TAG, "originWords：" + score.toString())
        return score
    }

    fun cluHoleWords(result: EvaluatorResult, sentences: String, temp: PoemScore): PoemScore {
        return if (AppConfig.isTVNeedRecord) {
            val filteredWords = result.wordInfos?.filter {
                // Single-character punctuation entries are removed so that the word list lines up
                // with the non-punctuation characters of the text.
                !(it.baseInfo.textContent.length == 1 && StrUtil.isChinesePunctuation(it.baseInfo.textContent[0]))
            }
            val words = filteredWords?.map { it.baseInfo.textContent }
            FileLogger.debug(TAG, "onResult words： " + words + "} ")
            // This length includes punctuation characters. calScoreInWords clamps it to the
            // filtered word count.
            val referSize = sentences.length
            val score = calScoreInWords(temp, 0, referSize, filteredWords as List<WordInfosItem>)
            FileLogger.debug(TAG, "score:$score")
            score
        } else {
            // With recording disabled, the text is returned unmarked with a full score of 100.
            PoemScore(SpannableStringBuilder(sentences), 100)
        }
    }

    open fun evaluatorSuccess(voiceResult: VoiceResult) {
        FileLogger.debug(TAG, "evaluatorSuccess: $voiceResult")
        isEvaluateSuccess = true
        //基于配置文件的读的几
        val scores =
            if (question.qTypeId == 9) ConfigManager.getInstance().speechConfig.scores9
            else ConfigManager.getInstance().speechConfig.scores
        //评测结果的读的几逻辑
        FileLogger.debug(TAG, "evaluatorSuccess speechConfig: " + ConfigManager.getInstance().speechConfig)
        var scoreCount = 0
        this.totalScore = 0
        overallScore = voiceResult.overallScore
        // scores[0] serves both as the per-word pass mark and as the first grade boundary below.
        for (wordInfo in voiceResult.wordInfos) {
            if (wordInfo.baseInfo.pronunciationScore > scores[0]) scoreCount++
        }
        if (voiceResult.wordInfos.isNotEmpty())
            // An empty word list leaves totalScore at 0. For example, 3 of 5 words above the pass
            // mark gives 60.
            this.totalScore = ((scoreCount * 100.0 / voiceResult.wordInfos.size)).toInt()
        FileLogger.debug(
            TAG,
            "evaluatorSuccess totalScore: $totalScore  scoreCount $scoreCount voiceResult.wordInfos.size${voiceResult.wordInfos.size}"
        )
        //刷读的几
        score = when (totalScore) {
            in 0 until scores[0].toInt() -> 1
            in scores[0].toInt() until scores[1].toInt() -> 2
            else -> 3
        }
        selectErrorNumber = 3 - score
        if (!AppConfig.isTVNeedRecord) {
            score = 3
            selectErrorNumber = 0
            totalScore = 100
        }
    }

    private fun resetScore() {
        score = 0
        totalScore = 0
        overallScore = 0
    }

    open fun handleEvaluateResult(needShowEndEffectAnim: Boolean) {
        FileLogger.debug(TAG, "handleEvaluateResult isEvaluateSuccess ${isEvaluateSuccess}")
        if (isStop || isUserPause) {
            FileLogger.debug(
                TAG,
                "handleEvaluateResult current activity is stop so we don't need to do anymore"
            )
            return
        }
        FileLogger.debug(TAG, "needEvaluateAgain : ${needEvaluateAgain()}")
        // needEvaluateAgain returns false in this class, so by default every outcome goes straight
        // to the end animation.
        if (!needEvaluateAgain()) {
            questionHandler?.post(Runnable {
                isShowingMagicStone = true
                showEffectAnim(needShowEndEffectAnim)
            })
            return
        }
        if (isEvaluateSuccess) {
            // A low grade gets one retry prompt per view. isFirstRead is cleared, so a second low
            // grade goes to the animation.
            if (score <= 1 && isFirstRead) {
                isFirstRead = false
                AudioPlayer.play("Y03_maodou.mp3", 1)
                AudioPlayer.getMediaPlayer()
                    ?.setOnCompletionListener { questionHandler?.sendEmptyMessage(10010) }
            } else {
                questionHandler?.post(Runnable {
                    isShowingMagicStone = true
                    showEffectAnim(needShowEndEffectAnim)
                })
            }
        } else {
            // A failed evaluation shows the result at once on the calling thread rather than
            // posting it to the handler.
            isShowingMagicStone = true
            showEffectAnim(needShowEndEffectAnim)
        }
    }

    private fun showEffectAnim(needShowEndEffectAnim: Boolean) {
        if (needShowEndEffectAnim) {
            // The call passes the error count, overall score, recording path (empty when nothing
            // was recorded), request id, percentage and elapsed question time. For example, a
            // 12000 ms difference divided by SECOND_IN_MILLIS gives 12.
            qListener?.showMagicStoneLottie(
                selectErrorNumber,
                overallScore.toString(),
                recordFile?.absolutePath ?: "",
                requestId,
                totalScore,
                ((endQuestionTime - startQuestionTime) / DateUtils.SECOND_IN_MILLIS),
                needChangeMagicStoneLottie()
            )
        } else {
            questionHandler?.sendEmptyMessage(10011)
        }
    }

    open fun needToShowEndEffectAnim(): Boolean {
        return false
    }

    open fun needEvaluateAgain(): Boolean {
        return false
    }

    open fun needChangeMagicStoneLottie(): Boolean {
        return false
    }

    fun checkResult() {
        FileLogger.debug(TAG, "checkResult ${hasAllReady.get()}")
        // The two readiness signals can come from different callbacks, such as end of speech and
        // an error, in either order. The atomic increment means exactly one of them reaches 2.
        if (hasAllReady.incrementAndGet() >= 2) {
            handleEvaResultRunnable.run()
        }
    }
}
