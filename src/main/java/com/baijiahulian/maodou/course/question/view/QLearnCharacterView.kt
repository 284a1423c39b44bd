/*
 * Runs a picture-to-character question: a pictograph Lottie plays with its narration, then a
 * single-character row, a two-character row and a poem row fade in one after another, and the
 * child must tap the answer character once in each row. Timing runs through questionHandler, where
 * stage, guide and voice-prompt steps are Messages with what 10012 and the step in arg1, and
 * showGuide acts on those arg1 values. Each accepted tap restarts a five-second idle timer for the
 * finger guide and the voice prompt. Once all three rows are solved, checkToShowNextQuestion hands
 * the elapsed time to the listener. An activity stop cancels pending steps and sets
 * needRestoreTone, which resume uses to replay the current stage.
 */
package com.baijiahulian.maodou.course.question.view

import android.animation.Animator
import android.content.Context
import android.graphics.Rect
import android.media.MediaPlayer
import android.os.Message
import android.text.TextUtils
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.ixtavan.ei.common.animation.playAnimWithoutSystemScaleValue
import com.ixtavan.ei.common.logging.FileLogger
import com.baijiahulian.maodou.ResourceIds.ViewIds
import com.baijiahulian.maodou.course.question2.BaseRegulation
import com.baijiahulian.maodou.course.question2.ResourcePathCache
import com.baijiahulian.maodou.ui.adapter.CharacterOneAdapter
import com.baijiahulian.maodou.ui.adapter.CharacterPoemAdapter
import com.baijiahulian.maodou.ui.adapter.CharacterTwoAdapter
import com.baijiahulian.maodou.ui.interfaces.OnItemClickListener
import com.baijiahulian.maodou.utils.AnimUtil
import com.baijiahulian.maodou.utils.AudioPlayer
import com.baijiahulian.maodou.utils.FileUtils
import com.baijiahulian.maodou.utils.IAnimListener
import com.baijiahulian.maodou.utils.dp2px
import com.baijiahulian.maodou.widget.FontTextView
import com.google.zxing.R
import java.io.File

/**
 * 看图识字
 */
class QLearnCharacterView : BaseQuestionView {

    /**
     * Hides the pictograph animation and starts the timed row sequence. The instance is kept in
     * showLearnCharacterRunnable so onActivityStop can remove it from the handler, and
     * onActivityResume can post it again if the sequence never started.
     */
    inner class ShowLearnCharacterRunnable(var mLottieAnimationView: LottieAnimationView) : Runnable {
        override fun run() {
            mLottieAnimationView.visibility = View.GONE
            autoShowLearnCharacterOneByOne()
        }
    }

    /**
     * The defaults are placeholders until onAdd copies the answer fields from a LearnCharacterConfig
     * regulation.
     */
    private var learnWord: BaseRegulation.LearnCharacterConfig = BaseRegulation.LearnCharacterConfig()
    private var answerStr: String = learnWord.answerText
    internal var answerAudio: String = learnWord.answerAudio
    /**
     * Set in showQuestion and cleared together with isShowingSelection when all three rows are
     * solved; isShowingMagicStone turns true at that moment and false again in onRemoved.
     */
    private var isShowingLearningCharacter = false
    private var isShowingSelection = false
    private var isShowingMagicStone = false
    /**
     * Raised by showGuide as each stage's message runs. After a stop, restoreLearnQuestion reads
     * it and replays only from stages 1 and 2.
     */
    private var learnProgressStatus = 0 // 0未开始  1显示单字  2显示双字  3显示诗句
    private lateinit var mCharacterPoemAdapter: CharacterPoemAdapter
    private lateinit var mCharacterTwoAdapter: CharacterTwoAdapter
    private lateinit var mCharacterOneAdapter: CharacterOneAdapter
    /**
     * Set once the pictograph narration has finished or there was none to play. onActivityResume
     * restores nothing until then, and the narration's completion callback schedules the sequence
     * on its own when needRestoreTone is false.
     */
    private var showLottieFromSDCardFinish = false
    /**
     * One flag per row, true until the answer character in that row is tapped. Each is cleared at
     * most once and never set back here, and checkAllCharactersPressed needs all three to be
     * false.
     */
    private var isOneCharacterNotPressed = true
    private var isTwoCharacterNotPressed = true
    private var isPoemCharacterNotPressed = true
    /**
     * Stays false until the poem stage's audio completes, its fallback audio is prepared, or the
     * stage has no audio to play. Every item click is ignored before then.
     */
    internal var isAllowedPressed = false // 点击事件屏蔽
    /**
     * Character count of the poem row, used as the divisor when placing the poem guide.
     */
    private var poemLength = 0
    /**
     * Screen coordinates of the last ACTION_DOWN, recorded in dispatchTouchEvent so the star burst
     * centres on the tapped character.
     */
    private var rawX = 0
    private var rawY = 0
    /**
     * True from an activity stop or release until the next resume. While it is true,
     * sendMessageShowGuide skips the voice prompt and the pictograph completion does not post the
     * row sequence.
     */
    private var needRestoreTone = false
    private var hasStop = false
    /**
     * 1-based index of the answer inside the two-character row and inside the poem, or 0 when it
     * is not found. showTwoGuide and showPoemGuide turn these into horizontal offsets.
     */
    private var twoCharacterGuidePosition = 0
    private var poemGuidePosition = 0
    /**
     * Set when the row sequence starts. On resume it decides between replaying stages and posting
     * the whole sequence.
     */
    private var hasShowedLearnQuestion = false
    private var showLearnCharacterRunnable: ShowLearnCharacterRunnable? = null

    companion object {
        const val TAG = "QLearnCharacterView"
    }

    /**
     * initView must run before initListener, because initListener attaches click listeners to the
     * lateinit adapters that initLearnCharacter creates; reversing the order would throw on first
     * access. The other two constructors keep the same order.
     */
    constructor(context: Context) : super(context) {
        initView()
        initData()
        initListener()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
        initData()
        initListener()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
        initData()
        initListener()
    }

    /**
     * Completes the question only when all three rows have been solved; otherwise it does nothing.
     */
    override fun showSubQuestion() {
        checkToShowNextQuestion()
    }

    /**
     * Loads optionTexts entries 0, 1 and 2 into the single, double and poem rows, splitting each
     * trimmed string into characters. It also finds the answer's 1-based position in the last two
     * rows. After the entry slide, or at once when no entry animation is needed, the pictograph
     * stage begins.
     */
    override fun showQuestion() {
        super.showQuestion()
        if (!verifyActivity()) {
            return
        }
        qListener?.questionNeedGuideFocus(true)
        questionView = findViewById<ConstraintLayout>(ViewIds.includeLearnCharacter)
        isShowingLearningCharacter = true
        FileLogger.debug(TAG, "handleMessage: ")
        // Each row is filled only when its text exists and is non-empty; a missing entry leaves
        // that adapter empty.
        if (learnWord.optionTexts.isNotEmpty() && learnWord.optionTexts[0].isNotEmpty()) {
            val str1 = learnWord.optionTexts[0]
            FileLogger.debug(TAG, "handleMessage 0: $str1")
            val list1 = str1.trim().toCharArray()
            mCharacterOneAdapter.setData(list1)
        }
        if (learnWord.optionTexts.size > 1) {
            if (learnWord.optionTexts[1].isNotEmpty()) {
                val str2 = learnWord.optionTexts[1]
                FileLogger.debug(TAG, "handleMessage 1: $str2")
                val list2 = str2.trim().toCharArray()
                mCharacterTwoAdapter.setData(list2)
                // Stops at the first match, so a repeated answer character puts the guide on its
                // first occurrence. A multi-character answer text never equals one character, so
                // the position stays 0.
                for ((index, c) in list2.withIndex()) {
                    if (c.toString() == answerStr.trim()) {
                        twoCharacterGuidePosition = index + 1
                        break
                    }
                }
            }
        }
        if (learnWord.optionTexts.size > 2) {
            if (learnWord.optionTexts[2].isNotEmpty()) {
                val str3 = learnWord.optionTexts[2]
                FileLogger.debug(TAG, "handleMessage 2: $str3")
                val list3 = str3.trim().toCharArray()
                mCharacterPoemAdapter.setData(list3)
                poemLength = list3.size
                for ((index, c) in list3.withIndex()) {
                    if (c.toString() == answerStr.trim()) {
                        poemGuidePosition = index + 1
                        break
                    }
                }
            }
        }
        // transferAnim calls onAnimEnd directly when no entry animation is needed, so the
        // pictograph starts in either case.
        transferAnim(true, object : IAnimListener {
            override fun onAnimStart() {

            }

            override fun onAnimEnd() {
                FileLogger.debug(TAG, "handleMessage: showPictograph前")
                showPictograph(answerAudio)
                FileLogger.debug(TAG, "handleMessage: showPictograph后")
            }
        })
    }

    /**
     * Every question except the very first, where qPosition and sPosition are both 0, posts
     * message 10010 after delayTime; cloudExitAnimEnd also sends 10010. The regulation's answer
     * text and audio replace the defaults only when the regulation is a LearnCharacterConfig.
     */
    override fun onAdd(qPosition: Int, sPosition: Int, delayTime: Long) {
        super.onAdd(qPosition, sPosition, delayTime)
        var needAutoStart = true
        qListener?.initViewGone(true)
        if (sPosition == 0 && qPosition == 0) {
            // 如果有开屏动画，则手动开始，否则自动开始
            needAutoStart = false
        }
        FileLogger.debug(TAG, "onAdd: 开始 needAutoStart: $needAutoStart")
        if (needAutoStart) {
            qListener?.initViewGone(false)
            questionHandler?.postDelayed(object : Runnable {
                override fun run() {
                    questionHandler?.sendEmptyMessage(10010)
                }

            }, delayTime)
        }
        if (regulation is BaseRegulation.LearnCharacterConfig) {
            learnWord = regulation as BaseRegulation.LearnCharacterConfig
            answerStr = learnWord.answerText
            answerAudio = learnWord.answerAudio
        }
        FileLogger.debug(TAG, "onAdd: 结束")
    }

    /**
     * Acts only after a stop or restart has set needRestoreTone, and only once the pictograph
     * narration has finished. If the rows had already started, the current stage and the voice
     * prompt are rescheduled; otherwise the saved runnable starts the sequence. Clearing
     * needRestoreTone afterwards lets sendMessageShowGuide schedule the voice prompt again.
     */
    override fun onActivityResume() {
        super.onActivityResume()
        FileLogger.debug(TAG, "onResume: ")
        if (needRestoreTone && showLottieFromSDCardFinish) {
            if (hasShowedLearnQuestion) {
                restoreLearnQuestion()
                restoreGuideTone()
            } else {
                questionHandler?.post(showLearnCharacterRunnable)
            }
        }
        needRestoreTone = false
    }

    /**
     * A stop removes every pending 10012 message, so stages not yet shown are lost. At stage 1 the
     * two-character row is posted now and the poem 3 s later; at stage 2 only the poem is posted;
     * stages 0 and 3 post nothing.
     */
    private fun restoreLearnQuestion() {
        when (learnProgressStatus) {
            1 -> {
                showTwoCharacter(0)
                showPoem(3000)
            }
            2 -> {
                showPoem(0)
            }
        }
    }

    private fun restoreGuideTone() {
        // Only once taps are allowed; before then the poem stage has not finished, and it starts
        // the prompts itself through sendMessageShowGuide.
        if (isAllowedPressed) {
            // 五秒后再次语音引导
            questionHandler?.sendMessageDelayed(createMsg(10012, 10019), 5000)
        }
    }

    override fun onActivityRestart() {
        super.onActivityRestart()
        needRestoreTone = true
        FileLogger.debug(TAG, "onRestart: ")
    }

    /**
     * Marks the view for restoration and cancels the delayed sequence start and all pending stage,
     * guide and voice-prompt messages, so none of them fire while the activity is stopped.
     */
    override fun onActivityStop() {
        super.onActivityStop()
        FileLogger.debug(TAG, "onStop: ")
        needRestoreTone = true
        cancelTipsTimer()
        stopVoice()
        questionHandler?.removeCallbacks(showLearnCharacterRunnable)
        questionHandler?.removeMessages(10012)
    }

    override fun onActivityDestroy() {
        super.onActivityDestroy()
    }

    /**
     * Removing pending 10012 messages ends the voice prompt, which otherwise reposts itself every
     * 7 s.
     */
    override fun onRemoved() {
        isShowingMagicStone = false
        questionHandler?.removeMessages(10012)
    }

    /**
     * Sends 10010 immediately, the same message that onAdd posts after a delay for later
     * questions.
     */
    override fun cloudExitAnimEnd() {
        cloudExitEnd = true
        questionHandler?.sendEmptyMessageDelayed(10010, 0)
    }

    override fun cloudEnterAnimEnd() {
        qListener?.initViewGone(false)
    }

    private fun initView() {
        FileLogger.debug(TAG, "initView: 开始")
        initLearnCharacter()
        FileLogger.debug(TAG, "initView: 结束")
    }

    /**
     * 此处主要处理看图识字的recyclerView
     */
    private fun initLearnCharacter() {
        FileLogger.debug(TAG, "initLearnCharacter: 开始")
        mCharacterOneAdapter = CharacterOneAdapter()
        with(findViewById<RecyclerView>(ViewIds.oneCharacterRecyclerView)) {
            adapter = mCharacterOneAdapter
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        }

        mCharacterTwoAdapter = CharacterTwoAdapter()
        with(findViewById<RecyclerView>(ViewIds.twoCharactersRecyclerView)) {
            adapter = mCharacterTwoAdapter
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        }

        mCharacterPoemAdapter = CharacterPoemAdapter()
        with(findViewById<RecyclerView>(ViewIds.poemRecyclerView)) {
            adapter = mCharacterPoemAdapter
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        }
        FileLogger.debug(TAG, "initLearnCharacter: 结束")
    }

    private fun initData() {
        FileLogger.debug(TAG, "initData: 开始")
    }

    /**
     * The three listeners share one pattern. A tap counts only when taps are allowed and the row
     * has faded fully in (alpha exactly 1). Any such tap hides the guides and restarts the idle
     * timers. A tap whose item equals the trimmed answer, on a row not yet solved, plays the star,
     * turns the character green and marks the row solved. Wrong taps change no state besides the
     * timers.
     */
    private fun initListener() {
        mCharacterOneAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(clickedView: View, position: Int, any: Any) {
                if (isAllowedPressed) {
                    if (findViewById<RecyclerView>(ViewIds.oneCharacterRecyclerView).alpha == 1f) {
                        sendMessageShowGuide()
                        if (isOneCharacterNotPressed) {
                            if (any == answerStr.trim()) {
                                showStarAnimView()
                                (clickedView as FontTextView).setTextColor(ContextCompat.getColor(context, R.color.color_41CA51))
                                isOneCharacterNotPressed = false
                            }
                        }
                    }
                }
            }
        })

        mCharacterTwoAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(clickedView: View, position: Int, any: Any) {
                if (isAllowedPressed) {
                    if (findViewById<RecyclerView>(ViewIds.twoCharactersRecyclerView).alpha == 1f) {
                        sendMessageShowGuide()
                        if (isTwoCharacterNotPressed) {
                            if (any == answerStr.trim()) {
                                showStarAnimView()
                                (clickedView as FontTextView).setTextColor(ContextCompat.getColor(context, R.color.color_41CA51))
                                isTwoCharacterNotPressed = false
                            }
                        }
                    }
                }
            }

        })

        mCharacterPoemAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(clickedView: View, position: Int, any: Any) {
                if (isAllowedPressed) {
                    // The poem row is faded in through its ConstraintLayout, so that container's
                    // alpha is checked rather than the RecyclerView's.
                    if (findViewById<ConstraintLayout>(ViewIds.poemConstraintLayout).alpha == 1f) {
                        sendMessageShowGuide()
                        if (isPoemCharacterNotPressed) {
                            if (any == answerStr.trim()) {
                                showStarAnimView()
                                (clickedView as FontTextView).setTextColor(ContextCompat.getColor(context, R.color.color_41CA51))
                                isPoemCharacterNotPressed = false
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * Places the 172 dp finger animation so its top-left corner sits three quarters of its size up
     * and to the left of the row's visible bottom-right corner, leaving a quarter past the edge.
     * Example: if dp2px(172f) is 258 px and the rect ends at (900, 500), the margins are (900 -
     * 193, 500 - 193) = (707, 307).
     */
    private fun showOneGuide() {
        FileLogger.debug(TAG, "showOneGuide() called")
        val position = Rect()
        findViewById<RecyclerView>(ViewIds.oneCharacterRecyclerView).getGlobalVisibleRect(position)
        val params = RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        params.setMargins(position.right - (dp2px(172f) * 0.75).toInt(), position.bottom - (dp2px(172f) * 0.75).toInt(), 0, 0)
        params.height = dp2px(172f)
        params.width = dp2px(172f)
        findViewById<LottieAnimationView>(ViewIds.clickAnimView).layoutParams = params
        if (findViewById<LottieAnimationView>(ViewIds.clickAnimView).visibility != VISIBLE) {
            findViewById<LottieAnimationView>(ViewIds.clickAnimView).visibility = VISIBLE
        }
        findViewById<LottieAnimationView>(ViewIds.clickAnimView).setImageAssetsFolder("images")
        findViewById<LottieAnimationView>(ViewIds.clickAnimView).setAnimation("lottie_click.json")
        try {
            playAnimWithoutSystemScaleValue(findViewById(ViewIds.clickAnimView), findViewById(ViewIds.clickAnimView))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Uses the same anchor as showOneGuide, shifted left by width × (2 − position) / 2 in integer
     * maths. Position 2 (the right character) shifts by 0. Position 1 shifts by half the row, for
     * example 200 px on a 400 px row. Position 0 shifts by the full width.
     */
    private fun showTwoGuide() {
        FileLogger.debug(TAG, "showTwoGuide() called")
        val position = Rect()
        findViewById<RecyclerView>(ViewIds.twoCharactersRecyclerView).getGlobalVisibleRect(position)
        val params = RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        params.setMargins(position.right - (dp2px(172f) * 0.75).toInt() - findViewById<RecyclerView>(ViewIds.twoCharactersRecyclerView).width * (2 - twoCharacterGuidePosition) / 2, position.bottom - (dp2px(172f) * 0.75).toInt(), 0, 0)
        params.height = dp2px(172f)
        params.width = dp2px(172f)
        findViewById<LottieAnimationView>(ViewIds.clickAnimView).layoutParams = params
        if (findViewById<LottieAnimationView>(ViewIds.clickAnimView).visibility != VISIBLE) {
            findViewById<LottieAnimationView>(ViewIds.clickAnimView).visibility = VISIBLE
        }
        findViewById<LottieAnimationView>(ViewIds.clickAnimView).setImageAssetsFolder("images")
        findViewById<LottieAnimationView>(ViewIds.clickAnimView).setAnimation("lottie_click.json")
        try {
            playAnimWithoutSystemScaleValue(findViewById(ViewIds.clickAnimView), findViewById(ViewIds.clickAnimView))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shifts left by width × (poemLength − position) / poemLength so the finger lands near the
     * answer character. Example: a 500 px row with 5 characters and the answer third gives 500 × 2
     * / 5 = 200 px. maxOf keeps the divisor at least 1 when the poem is empty.
     */
    private fun showPoemGuide() {
        FileLogger.debug(TAG, "showPoemGuide() called")
        val position = Rect()
        findViewById<RecyclerView>(ViewIds.poemRecyclerView).getGlobalVisibleRect(position)
        val params = RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        params.setMargins(position.right - (dp2px(172f) * 0.75).toInt() - findViewById<RecyclerView>(ViewIds.poemRecyclerView).width * (poemLength - poemGuidePosition) / maxOf(poemLength, 1), position.bottom - (dp2px(172f) * 0.75).toInt(), 0, 0)
        params.height = dp2px(172f)
        params.width = dp2px(172f)
        findViewById<LottieAnimationView>(ViewIds.clickAnimView).layoutParams = params
        if (findViewById<LottieAnimationView>(ViewIds.clickAnimView).visibility != VISIBLE) {
            findViewById<LottieAnimationView>(ViewIds.clickAnimView).visibility = VISIBLE
        }
        findViewById<LottieAnimationView>(ViewIds.clickAnimView).setImageAssetsFolder("images")
        findViewById<LottieAnimationView>(ViewIds.clickAnimView).setAnimation("lottie_click.json")
        try {
            playAnimWithoutSystemScaleValue(findViewById(ViewIds.clickAnimView), findViewById(ViewIds.clickAnimView))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 主要是隐藏手指，引导语
     */
    internal fun sendMessageShowGuide() {
        // Cancels every pending 10012 message, including stage steps still queued. It then
        // schedules a finger guide (10013) and, unless needRestoreTone is set, a voice prompt
        // (10019), both 5 s later. Each accepted tap therefore restarts a 5 s idle window.
        FileLogger.debug(TAG, "sendMessageShowGuide() called")
        if (findViewById<LottieAnimationView>(ViewIds.firstClickGuideAnimView).visibility == VISIBLE) {
            findViewById<LottieAnimationView>(ViewIds.firstClickGuideAnimView).visibility = GONE
        }
        questionHandler?.removeMessages(10012)
        AudioPlayer.stop()
        if (findViewById<LottieAnimationView>(ViewIds.clickAnimView).visibility == VISIBLE) {
            findViewById<LottieAnimationView>(ViewIds.clickAnimView).visibility = GONE
            findViewById<LottieAnimationView>(ViewIds.clickAnimView).cancelAnimation()
        }
        questionHandler?.sendMessageDelayed(createMsg(10012, 10013), 5000)
        if (!needRestoreTone) {
            questionHandler?.sendMessageDelayed(createMsg(10012, 10019), 5000)
        }
    }

    /**
     * Centres the 172 dp star on the last touch-down point: with rawX 600 and a 258 px size,
     * leftMargin = 600 − 129 = 471. The end listener removes itself and hides the star, so
     * repeated plays do not pile up listeners. Message 10017 is reposted after 600 ms and replaces
     * any earlier pending one.
     */
    private fun showStarAnimView() {
        FileLogger.debug(TAG, "showStarAnimView() called")
        findViewById<LottieAnimationView>(ViewIds.starAnimView).progress = 0f
        findViewById<LottieAnimationView>(ViewIds.starAnimView).visibility = VISIBLE
        val params = findViewById<LottieAnimationView>(ViewIds.starAnimView).layoutParams as RelativeLayout.LayoutParams
        params.leftMargin = rawX - dp2px(172f) / 2
        params.topMargin = rawY - dp2px(172f) / 2
        params.height = dp2px(172f)
        params.width = dp2px(172f)
        findViewById<LottieAnimationView>(ViewIds.starAnimView).layoutParams = params
        findViewById<LottieAnimationView>(ViewIds.starAnimView).setImageAssetsFolder("images")
        findViewById<LottieAnimationView>(ViewIds.starAnimView).setAnimation("lottie_star.json")
        playAnimWithoutSystemScaleValue(findViewById<LottieAnimationView>(ViewIds.starAnimView), findViewById<LottieAnimationView>(ViewIds.starAnimView))
        AudioPlayer.play("tone_click_right_character.mp3", 1)
        findViewById<LottieAnimationView>(ViewIds.starAnimView).addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animator: Animator) {
            }

            override fun onAnimationEnd(animator: Animator) {
                FileLogger.debug(TAG, "starAnimView onAnimationEnd() called")
                findViewById<LottieAnimationView>(ViewIds.starAnimView).removeAnimatorListener(this)
                findViewById<LottieAnimationView>(ViewIds.starAnimView).visibility = GONE
            }

            override fun onAnimationCancel(animator: Animator) {
            }

            override fun onAnimationStart(animator: Animator) {
            }
        })
        questionHandler?.removeMessages(10017)
        questionHandler?.sendEmptyMessageDelayed(10017, 600)
    }

    /**
     * True only when the answer has been tapped in every row.
     */
    private fun checkAllCharactersPressed(): Boolean {
        return !isOneCharacterNotPressed && !isTwoCharacterNotPressed && !isPoemCharacterNotPressed
    }

    /**
     * Elapsed time is whole seconds by Long division, so an 83450 ms span reports 83. The error
     * count comes from selectErrorNumber, and the other arguments are empty or 0.
     */
    private fun checkToShowNextQuestion() {
        if (checkAllCharactersPressed()) {
            isShowingLearningCharacter = false
            isShowingSelection = false
            isShowingMagicStone = true
            endQuestionTime = System.currentTimeMillis()
            qListener?.showMagicStoneLottie(selectErrorNumber, "", "",
                    "", 0, (endQuestionTime - startQuestionTime) / 1000)
        }
    }

    /**
     * With enter true and no entry animation required, the listener ends synchronously so the
     * caller continues at once.
     */
    override fun transferAnim(enter: Boolean, listener: IAnimListener?) {
        if (enter && !needToPlayEnterAnim()) {
            listener?.onAnimEnd()
            return
        }
        if (enter) {
            AnimUtil.enterFromRight(this, listener)
        } else {
            AnimUtil.leaveFromLeft(this, listener)
        }
    }

    /**
     * 题目内容动画第一阶段
     */
    private fun showPictograph(titleAudio: String) {
        // Stops any video and shows the pictograph view. When the pictograph file is cached, it
        // hands that file to showLottieFromSDCard together with the session's videoUrl, whose file
        // serves as narration audio. Only a non-empty path reaches showLottieFromSDCard.
        FileLogger.debug(TAG, "showPictograph: titleAudio:" + titleAudio)
        videoListener?.stopPlay()
        val pictographPath = ResourcePathCache.getResourceFile(sessionV3.sessionBody.pictographUrl)?.absolutePath
        if (findViewById<LottieAnimationView>(ViewIds.lottiePictograph).visibility != VISIBLE) {
            findViewById<LottieAnimationView>(ViewIds.lottiePictograph).visibility = VISIBLE
        }
        findViewById<LottieAnimationView>(ViewIds.lottiePictograph).isAnimating
        FileLogger.debug(TAG, "showPictograph: showLottieFromSDCard前 pictographPath:" + pictographPath)

        if (!TextUtils.isEmpty(pictographPath)) {
            showLottieFromSDCard(findViewById(ViewIds.lottiePictograph), pictographPath!!, sessionV3.sessionBody.videoUrl)
        }
        FileLogger.debug(TAG, "showPictograph sessionV3.sessionBody.videoUrl: " + sessionV3.sessionBody.videoUrl)
        FileLogger.debug(TAG, "showPictograph: ResourceManager.getResource(sessionV3.videoUrl)" + pictographPath)
    }

    /**
     * With the videoUrl file cached, the row sequence is posted 1 s after its audio completes;
     * without it, 1 s from now. startQuestionTime is set only while it is still 0, so a replay
     * keeps the first start. When needRestoreTone is set, the runnable is stored but not posted,
     * leaving onActivityResume to post it.
     */
    private fun showLottieFromSDCard(mLottieAnimationView: LottieAnimationView, jsonPath: String?, videoUrl: String) {
        val resultFile = ResourcePathCache.getResourceFile(videoUrl)?.absolutePath
        if (resultFile != null) {
            AudioPlayer.play(resultFile, 0)
            AudioPlayer.player?.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
                override fun onCompletion(p0: MediaPlayer?) {
                    FileLogger.debug(TAG, "showLottieFromSDCard: 象形字音频播放结束")
                    if (startQuestionTime == 0L) {
                        startQuestionTime = System.currentTimeMillis()
                    }
                    showLottieFromSDCardFinish = true
                    showLearnCharacterRunnable = ShowLearnCharacterRunnable(mLottieAnimationView)
                    if (!needRestoreTone)
                        questionHandler?.postDelayed(showLearnCharacterRunnable, 1000)
                }
            })
        } else {
            if (startQuestionTime == 0L) {
                startQuestionTime = System.currentTimeMillis()
            }
            showLottieFromSDCardFinish = true
            showLearnCharacterRunnable = ShowLearnCharacterRunnable(mLottieAnimationView)
            if (!needRestoreTone)
                questionHandler?.postDelayed(showLearnCharacterRunnable, 1000)
        }
        // The container and the animation view become visible at full alpha even when jsonPath is
        // empty and no animation plays; the timing above is already scheduled by then.
        findViewById<ConstraintLayout>(ViewIds.includeLearnCharacter).visibility = VISIBLE
        if (mLottieAnimationView.visibility != VISIBLE) {
            mLottieAnimationView.visibility = VISIBLE
        }
        findViewById<ConstraintLayout>(ViewIds.includeLearnCharacter).alpha = 1f
        FileLogger.debug(TAG, "showLottieFromSDCard jsonPath: $jsonPath")
        if (jsonPath.isNullOrEmpty()) {
            return
        }
        FileLogger.debug(TAG, "mLottieAnimationView visibility::${mLottieAnimationView.visibility}")
        mLottieAnimationView.setImageAssetsFolder("images")
        // The JSON is read from the cached file path and parsed directly, while its images still
        // come from the assets images folder.
        mLottieAnimationView.setAnimationFromJson(FileUtils.readFile(jsonPath), null)
        mLottieAnimationView.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {
            }

            override fun onAnimationEnd(animator: Animator) {
            }

            override fun onAnimationCancel(animator: Animator) {
            }

            override fun onAnimationRepeat(animator: Animator) {
            }
        })
        try {
            playAnimWithoutSystemScaleValue(mLottieAnimationView, mLottieAnimationView)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 该方法主要处理开屏时第一个字的手动引导
     */
    internal fun showFirstGuide() {
        // Uses the one-character anchor on a separate view that plays twice (repeatCount 1,
        // restarting) and hides itself at the end; sendMessageShowGuide also hides it on the next
        // tap. It runs when the fallback answer audio is prepared in the poem stage.
        FileLogger.debug(TAG, "showFirstGuide() called")
        val position = Rect()
        findViewById<RecyclerView>(ViewIds.oneCharacterRecyclerView).getGlobalVisibleRect(position)
        val params = RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        params.setMargins(position.right - (dp2px(172f) * 0.75).toInt(), position.bottom - (dp2px(172f) * 0.75).toInt(), 0, 0)
        params.height = dp2px(172f)
        params.width = dp2px(172f)
        findViewById<LottieAnimationView>(ViewIds.firstClickGuideAnimView).layoutParams = params
        if (findViewById<LottieAnimationView>(ViewIds.firstClickGuideAnimView).visibility != VISIBLE) {
            findViewById<LottieAnimationView>(ViewIds.firstClickGuideAnimView).visibility = VISIBLE
        }
        findViewById<LottieAnimationView>(ViewIds.firstClickGuideAnimView).repeatCount = 1
        findViewById<LottieAnimationView>(ViewIds.firstClickGuideAnimView).repeatMode = LottieDrawable.RESTART
        findViewById<LottieAnimationView>(ViewIds.firstClickGuideAnimView).setImageAssetsFolder("images")
        findViewById<LottieAnimationView>(ViewIds.firstClickGuideAnimView).setAnimation("lottie_click.json")
        try {
            playAnimWithoutSystemScaleValue(findViewById(ViewIds.firstClickGuideAnimView), findViewById(ViewIds.firstClickGuideAnimView))
        } catch (e: Exception) {
            e.printStackTrace()
            findViewById<LottieAnimationView>(ViewIds.firstClickGuideAnimView).visibility = GONE
        }
        findViewById<LottieAnimationView>(ViewIds.firstClickGuideAnimView).addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(animator: Animator) {
                findViewById<LottieAnimationView>(ViewIds.firstClickGuideAnimView).removeAnimatorListener(this)
                findViewById<LottieAnimationView>(ViewIds.firstClickGuideAnimView).visibility = GONE
            }

            override fun onAnimationRepeat(animator: Animator) {
            }

            override fun onAnimationCancel(animator: Animator) {
            }

            override fun onAnimationStart(animator: Animator) {
            }
        })
    }

    /**
     * Points at the first unsolved row, in the order single, double, poem. When all rows are
     * solved it removes pending 10012 messages, which stops the voice prompt. It does not
     * reschedule itself, so the finger reappears only after the next tap's 5 s timer.
     */
    private fun autoShowGuide() {
        FileLogger.debug(TAG, "autoShowGuide() called")
        if (isOneCharacterNotPressed) {
            showOneGuide()
        } else if (isTwoCharacterNotPressed) {
            showTwoGuide()
        } else if (isPoemCharacterNotPressed) {
            showPoemGuide()
        } else {
            questionHandler?.removeMessages(10012)
        }
    }

    /**
     * Schedules the three stages at 0, 2.5 s and 5.5 s. All are 10012 messages, so a stop cancels
     * whatever has not yet run, and restoreLearnQuestion uses learnProgressStatus to repost the
     * rest.
     */
    private fun autoShowLearnCharacterOneByOne() {
        hasShowedLearnQuestion = true
        showOneCharacter(0)
        showTwoCharacter(2500)
        showPoem(5500)
    }

    private fun showOneCharacter(delayMillis: Long) {
        questionHandler?.sendMessageDelayed(createMsg(10012, 10014), delayMillis)
    }

    private fun showTwoCharacter(delayMillis: Long) {
        questionHandler?.sendMessageDelayed(createMsg(10012, 10015), delayMillis)
    }

    private fun showPoem(delayMillis: Long) {
        questionHandler?.sendMessageDelayed(createMsg(10012, 10016), delayMillis)
    }

    /**
     * Dispatches on the arg1 of 10012 messages. Stages 10014 to 10016 record learnProgressStatus,
     * fade their row in and play the optionAudios entry at the same index if it is cached. Only
     * the poem stage opens taps.
     */
    override fun showGuide(guideType: Int) {
        FileLogger.debug(TAG, "showGuide guideType: $guideType")
        when (guideType) {
            10013 -> {
                // 持续引导
                autoShowGuide()
            }
            10014 -> {
                learnProgressStatus = 1
                AnimUtil.showAlphaAnimView(findViewById<RecyclerView>(ViewIds.oneCharacterRecyclerView))
                // A missing or uncached audio is skipped silently; the next stage still arrives on
                // its own timer.
                if (learnWord.optionAudios.isNotEmpty() && learnWord.optionAudios[0].isNotEmpty()) {
                    val resultFile = ResourcePathCache.getResourceFile(learnWord.optionAudios[0])?.absolutePath
                    if (resultFile != null && resultFile.isNotEmpty()) {
                        val file1 = File(resultFile)
                        AudioPlayer.play(file1.path, 0)
                    }
                }
            }
            10015 -> {
                learnProgressStatus = 2
                AnimUtil.showAlphaAnimView(findViewById<RecyclerView>(ViewIds.twoCharactersRecyclerView))
                if (learnWord.optionAudios.size > 1 && learnWord.optionAudios[1].isNotEmpty()) {
                    val resultFile = ResourcePathCache.getResourceFile(learnWord.optionAudios[1])?.absolutePath
                    if (resultFile != null && resultFile.isNotEmpty()) {
                        val file1 = File(resultFile)
                        AudioPlayer.play(file1.path, 0)
                    }
                }
            }
            10016 -> {
                learnProgressStatus = 3
                AnimUtil.showAlphaAnimView(findViewById<ConstraintLayout>(ViewIds.poemConstraintLayout))
                // Taps open by one of three routes. They open after the poem audio completes. When
                // the poem file is uncached, they open as soon as the answer audio is prepared
                // (which also shows the first-tap guide), or at once when that file is missing
                // too. They also open at once when no poem audio is configured. The completion and
                // immediate routes call sendMessageShowGuide, which starts the idle timers.
                if (learnWord.optionAudios.size>2&&learnWord.optionAudios[2].isNotEmpty()) {
                    val resultFile = ResourcePathCache.getResourceFile(learnWord.optionAudios[2])
                    if (resultFile!=null) {
                        AudioPlayer.play(resultFile.path, 0)
                        AudioPlayer.player?.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
                            override fun onCompletion(p0: MediaPlayer?) {
                                isAllowedPressed = true
                                AudioPlayer.stop()
                                sendMessageShowGuide()
                            }
                        })
                    } else {
                        val resultFile2 = ResourcePathCache.getResourceFile(answerAudio)
                        if (resultFile2 != null) {
                            AudioPlayer.play(resultFile2.path, 0)
                            AudioPlayer.player?.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
                                override fun onPrepared(p0: MediaPlayer?) {
                                    isAllowedPressed = true
                                    showFirstGuide()
                                }

                            })
                            AudioPlayer.player?.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
                                override fun onCompletion(p0: MediaPlayer?) {
                                    isAllowedPressed = true
                                    AudioPlayer.stop()
                                    sendMessageShowGuide()
                                }
                            })
                        } else {
                            isAllowedPressed = true
                            AudioPlayer.stop()
                            sendMessageShowGuide()
                        }
                    }
                } else {
                    isAllowedPressed = true
                    sendMessageShowGuide()
                }
            }
            // Plays the prompt and reposts itself every 7 s until pending 10012 messages are
            // removed, as happens on a tap, a stop, a release, removal or once all rows are
            // solved.
            10019 -> {
                // 语音引导
                AudioPlayer.play("Y04.mp3", 1)
                questionHandler?.sendMessageDelayed(createMsg(10012, 10019), 7000)
            }
        }
    }

    /**
     * A pooled Message carrying the handler code in what and the step in arg1. Because all steps
     * share what 10012, removeMessages(10012) cancels every step at once, whatever its arg1.
     */
    private fun createMsg(msgWhat: Int, msgType: Int): Message {
        val message = Message.obtain()
        message.what = msgWhat
        message.arg1 = msgType
        return message
    }

    private fun stopVoice() {
        hasStop = true
    }

    /**
     * Records the position before the children handle the touch, so the item click that follows
     * can place the star where the finger went down.
     */
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        if (event != null) {
            if (event.action == MotionEvent.ACTION_DOWN) {
                rawX = event.rawX.toInt()
                rawY = event.rawY.toInt()
            }
        }
        return super.dispatchTouchEvent(event)
    }

    /**
     * Sets needRestoreTone so later taps no longer schedule the voice prompt, and removes pending
     * 10012 messages before the base release.
     */
    override fun releaseQuestion() {
        FileLogger.debug(TAG, "onStop: ")
        needRestoreTone = true
        stopVoice()
        questionHandler?.removeMessages(10012)
        super.releaseQuestion()
    }

    override fun getLayoutId(): Int {
        return com.baijiahulian.tvmaodou.R.layout.q_learncharacter_layout
    }

    override fun getType(): Int {
        return 105
    }

    override fun needTips(): Boolean {
        return true
    }

}
