/*
 * Shows a grid of poem cards and the user's badge progress, loaded once from the view model on the
 * first resume. On that first resume, onResume builds the views, starts the request and wires the
 * listeners. When the data arrives, getAchieveInfo fills the badge, progress bar and text,
 * flattens the grouped poems into the adapter and starts the point animations, where the first
 * animation hands off to the second at half progress. Network-type failures switch the status
 * layout to its error page, and onNetworkRetry runs the same request again. Background music
 * follows resume and pause, and leaving through back posts a home refresh event.
 */
package com.baijiahulian.maodou.card

import android.annotation.SuppressLint
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieDrawable
import com.airbnb.lottie.LottieListener
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.app.ReportConstants
import com.ixtavan.ei.common.animation.addTo
import com.ixtavan.ei.common.animation.ioToMain
import com.ixtavan.ei.common.animation.playAnimWithoutSystemScaleValue
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.animation.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.logging.FileLogger
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseMvvmActivity
import com.ixtavan.ei.common.widget.TVFocusImageView
import com.baijiahulian.maodou.ResourceIds
import com.baijiahulian.maodou.data.vo.PoemCard
import com.baijiahulian.maodou.home.RefreshHomeEvent
import com.ixtavan.app.ReportConstants as ReportHelper
import com.baijiahulian.maodou.ui.interfaces.OnItemClickListener
import com.baijiahulian.maodou.utils.AppGlobals2 as AppGlobals
import com.baijiahulian.maodou.utils.AudioPlayer
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import com.baijiahulian.maodou.viewmodel.CardViewModel
import com.baijiahulian.maodou.widget.FontTextView
import com.baijiahulian.tvmaodou.R
import org.greenrobot.eventbus.EventBus
import retrofit2.HttpException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import me.jessyan.autosize.internal.CustomAdapt
import me.jessyan.autosize.utils.AutoSizeUtils

/**
 * The activity is its own click listener for the back and badge views, and onClick tells them
 * apart by the view instance.
 */
class CardActivity : BaseMvvmActivity<CardViewModel>(), View.OnClickListener, CustomAdapt {

    /**
     * Created in initView; initListener and getAchieveInfo both use it, so they must run after
     * initView, which is the order onResume keeps.
     */
    private lateinit var cardAdapter: CardAdapter
    /**
     * Stays true until the end of the first onResume, so view setup, the request and listener
     * wiring happen once per instance even though the activity can be resumed many times.
     */
    private var isFirstIn = true

    override fun getViewModelFactory(): ViewModelProvider.Factory? {
        return ViewModelFactoryHolder.getFactory()
    }

    override fun getLayout() = R.layout.activity_card

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        if (isFirstIn) {
            initView()
            initData()
            initListener()
        }
        // Guide focus on the badge is reset on every resume, after initView has run; on the first
        // the badge is not laid out yet, and the data's arrival places the hand again.
        resetGuideFocusView(findViewById(ResourceIds.ViewIds.badgeImage))
        isFirstIn = false
        // Music is started again on every resume; onPause stops it together with any sound
        // AudioPlayer is playing.
        playBgMusic(true)
    }

    override fun onPause() {
        super.onPause()
        playBgMusic(false)
        AudioPlayer.stop()
    }

    /**
     * Image items in the grid are remembered in newFocusRVItemView and returned as the focus
     * target directly; for any other view the field is cleared and the base class chooses.
     */
    override fun changeFocusToNewView(newFocus: View?): View? {
        if (newFocus is TVFocusImageView) {
            this.newFocusRVItemView = newFocus
            return this.newFocusRVItemView
        }
        this.newFocusRVItemView = null
        return super.changeFocusToNewView(newFocus)
    }


    private fun initView() {

        // The loading overlay is shown before the request starts, and both the success and the
        // error callback hide it.
        showLoadingView(true)
        cardAdapter = CardAdapter()
        findViewById<RecyclerView>(ResourceIds.ViewIds.cardRecyclerView).apply {
            adapter = cardAdapter
            // Five cards per row. Each item gets 9dp on its left, right and bottom and nothing on
            // top, so the gap between rows comes only from the bottom offset.
            layoutManager = GridLayoutManager(context, 5)
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    super.getItemOffsets(outRect, view, parent, state)
                    outRect.bottom = AutoSizeUtils.dp2px(this@CardActivity, 9f)
                    outRect.right = AutoSizeUtils.dp2px(this@CardActivity, 9f)
                    outRect.left = AutoSizeUtils.dp2px(this@CardActivity, 9f)
                }
            })
        }

        findViewById<RecyclerView>(ResourceIds.ViewIds.cardRecyclerView).addOnScrollListener(
            object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // Every scroll state change is passed on, so the base class can place the
                    // guide once scrolling has settled.
                    addGuideWhenScrollFinished(newState)
                }
            }
        )


        findViewById<LottieAnimationView>(ResourceIds.ViewIds.cardBgWave).let {
            //播放动画
            it.setRepeatCount(LottieDrawable.INFINITE)
            it.setRepeatMode(LottieDrawable.RESTART)
            // The wave loops forever and restarts from its first frame; the image folder is set
            // before the JSON so that the animation's images resolve against it.
            it.setImageAssetsFolder("card/wave/images")
            it.setAnimation("card/wave/data.json")

            playAnimWithoutSystemScaleValue(it, it)
        }
    }

    private fun initData() {
        getAchieveInfo()
    }

    private fun initListener() {
        findViewById<ImageView>(ResourceIds.ViewIds.commonBack).setOnClickListenerWithEffect(this)
        findViewById<ImageView>(ResourceIds.ViewIds.badgeImage).setOnClickListenerWithoutEffect(this)

        cardAdapter.apply {
            setItemClickListener(object : OnItemClickListener {
                override fun onItemClick(clickedView: View, position: Int, any: Any) {
                    val card = any as PoemCard
                    // A card with status 0 opens nothing and is not reported; any other status
                    // shows the dialog with just that one card and then reports the click.
                    if (card.status != 0) {
                        CardDialogFragment.showDialog(arrayListOf(card), 3, this@CardActivity, null, isStateSaved)
                        report(card)
                    }
                    FileLogger.debug("CardActivity", "onItemClick: ")
                }
            })
        }
    }

    private fun report(card: PoemCard) {
        val data = hashMapOf<String, String>()
        // The status picks a label that is appended to the card name: 1 and 2 each have their own
        // label, and any other value adds nothing. For example, a card named "A" with status 5 is
        // reported with course "A" alone.
        when (card.status) {
            1 -> {
                "未激活"
            }
            2 -> {
                "已激活"
            }
            else -> {
                ""
            }
        }.let { data["course"] = "${card.name}$it" }

        ReportHelper.report("card_list_click_card", ReportHelper.buildParams(data))
    }

    private fun getAchieveInfo() {
        // The subscription is added to mDisposable, so its lifetime is tied to that container and
        // not left dangling after the screen goes away.
        mViewModel.getAchieveInfo().ioToMain().subscribe(
            {
                // After a retry, the error page can still be visible when data arrives, so it is
                // hidden and the content restored before the views are filled.
                if (mStatusLayoutManager?.isNetworkErrorShowing()!!) {
                    mStatusLayoutManager!!.hideNetworkError()
                    mStatusLayoutManager!!.showContent()
                }
                showLoadingView(false)
                FileLogger.debug("CardActivity", "getAchieveInfo: $it")
                it.achieveInfo.let { achieveInfo ->
                    findViewById<Group>(ResourceIds.ViewIds.cardGroup).visibility = View.VISIBLE
                    // The guide hand goes to the badge once it is laid out; at the first resume it had no place yet
                    findViewById<ImageView>(ResourceIds.ViewIds.badgeImage).let { badge -> badge.post { resetGuideFocusView(badge) } }
                    // The level is mapped to a drawable by getBadgeImgRes; progress is written
                    // straight to the bar, whose range comes from the layout.
                    findViewById<ImageView>(ResourceIds.ViewIds.badgeImage).setImageResource(getBadgeImgRes(achieveInfo.level))
                    findViewById<ProgressBar>(ResourceIds.ViewIds.badgeProgressBar).progress = achieveInfo.progress
                    // badge_text receives the current value first and the target second, so values
                    // 3 and 10 fill its two placeholders in that order.
                    val currentText = String.format(
                        resources.getString(R.string.badge_text),
                        achieveInfo.currentValue,
                        achieveInfo.targetValue
                    )
                    findViewById<FontTextView>(ResourceIds.ViewIds.currentProcessText).text = currentText
                }
                val cardList = it.poemList
                val listSize = cardList.size
                //poemList -> poemCardList
                val poemCardList = ArrayList<PoemCard>()
                (0 until listSize).forEach { index ->
                    val poemList = cardList[index].poemCardList
                    poemCardList.addAll(poemList)
                }
                cardAdapter.setPoemCardList(poemCardList)

                //播放card presentpoint动画
                //先播放第一个点的动画，进度过半后播放第二个点的动画

                findViewById<LottieAnimationView>(ResourceIds.ViewIds.cardPointBg).let { cardPointBg ->
                    playLottieAnim(cardPointBg, "/2-2")
                }
                FileLogger.debug("CardActivity", "getAchieveInfo it.curPoemId:  ${it.curPoemId}")
            },
            {
                showLoadingView(false)
                FileLogger.error("CardActivity", "getAchieveInfo error = [$it]")
                // Only these three exception types show the error page and send the report. Any
                // other error just hides the loading view and is logged, and cardGroup is not made
                // visible.
                when {
                    it is HttpException || it is UnknownHostException || it is SocketTimeoutException -> {
                        mStatusLayoutManager?.showNetworkError()
                        ReportConstants.report(
                            "enter_network_error_page",
                            ReportConstants.buildParams(
                                hashMapOf<String, String>().apply {
                                    put("course", AppGlobals.courseTitleWithOutCourseId)
                                    put("condition", "诗词卡片")
                                }
                            )
                        )
                    }
                }

                it.printStackTrace()
            }
        ).addTo(mDisposable)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The event is posted after super on every back, including taps on commonBack, because
        // onClick routes them here too.
        EventBus.getDefault().post(RefreshHomeEvent())
    }

    override fun onClick(v: View?) {
        when (v) {
            // Each click looks both views up by id again and matches v against them by equality.
            findViewById<ImageView>(ResourceIds.ViewIds.commonBack) -> onBackPressed()
            findViewById<ImageView>(ResourceIds.ViewIds.badgeImage) -> {
                ARouter.getInstance()
                    .build("/dialog/BadgeDialogFragment")
                    .navigation(this)
                    .let {
                        // The route must resolve to a BaseDialogFragment, or this cast throws
                        // ClassCastException.
                        it as BaseDialogFragment<*>
                        it.show(supportFragmentManager, "BadgeDialogFragment")
                    }
            }
        }
    }

    /**
     * LottieAnimationView to playCardPrsentPointAnim
     * @param cardPointBg LottieAnimationView from xml layout
     * @param path string to build animation res file path
     */
    @SuppressLint("CheckResult")
    private fun playLottieAnim(cardPointBg: LottieAnimationView, path: String) {
        if (cardPointBg.visibility != View.VISIBLE) cardPointBg.visibility = View.VISIBLE
        // For path "/2-2" the folder is "card/bg/2-2/images" and the asset "card/bg/2-2/2-2.json",
        // because the path is repeated in the file name.
        val imageAssetsFolderName = "card/bg$path/images"
        FileLogger.debug("CardActivity", "playLottieAnim imageAssetsFolderName : $imageAssetsFolderName")
        val assetName = "card/bg$path$path.json"
        FileLogger.debug("CardActivity", "playLottieAnim assetName : $assetName")
        try {
            // The composition is loaded asynchronously, and the view is configured and started
            // only inside the success listener.
            LottieCompositionFactory.fromAsset(
                this,
                assetName
            ).addListener(LottieListener {
                cardPointBg.setImageAssetsFolder(imageAssetsFolderName)
                cardPointBg.setRepeatCount(LottieDrawable.INFINITE)
                cardPointBg.setComposition(it)

                playAnimWithoutSystemScaleValue(cardPointBg, cardPointBg)
                // This listener is added after playback starts. Once the fraction passes 0.5, the
                // first view is paused at that frame and the second point view is started, so the
                // first never completes a loop.
                cardPointBg.addAnimatorUpdateListener { anim ->
                    val progress = anim.animatedFraction
                    FileLogger.debug("CardActivity", "playLottieAnim progress: $progress")
                    if (progress > 0.5) {
                        cardPointBg.pauseAnimation()
                        val cardPointTwoBg = findViewById<LottieAnimationView>(ResourceIds.ViewIds.cardPointTwoBg)
                        playLottieAnimTwo(cardPointTwoBg, "/2-2")
                    }
                }
            })

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * LottieAnimationView to playCardPrsentPointAnim
     * @param cardPointTwoBg LottieAnimationView from xml layout
     * @param path string to build animation res file path
     */
    @SuppressLint("CheckResult")
    private fun playLottieAnimTwo(cardPointTwoBg: LottieAnimationView, path: String) {
        // Same path layout as playLottieAnim, but with no update listener, so this animation keeps
        // looping without handing off.
        if (cardPointTwoBg.visibility != View.VISIBLE) cardPointTwoBg.visibility = View.VISIBLE
        val imageAssetsFolderName = "card/bg$path/images"
        FileLogger.debug("CardActivity", "playLottieAnim imageAssetsFolderName : $imageAssetsFolderName")
        val assetName = "card/bg$path$path.json"
        FileLogger.debug("CardActivity", "playLottieAnim assetName : $assetName")
        try {
            LottieCompositionFactory.fromAsset(
                this,
                assetName
            ).addListener(LottieListener {
                cardPointTwoBg.setImageAssetsFolder(imageAssetsFolderName)
                cardPointTwoBg.setRepeatCount(LottieDrawable.INFINITE)//持续播放动画
                cardPointTwoBg.setComposition(it)

                playAnimWithoutSystemScaleValue(cardPointTwoBg, cardPointTwoBg)
            })

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showLoadingView(isShow: Boolean) {
        //掉接口的时候显示loading动画
        if (isShow) {
            findViewById<ConstraintLayout>(ResourceIds.ViewIds.loadingCl).visibility = View.VISIBLE
            findViewById<LottieAnimationView>(ResourceIds.ViewIds.loadingAv).apply {
                // The loading images come from the "images" assets folder, which is set before the
                // JSON animation is loaded.
                setImageAssetsFolder("images")
                setAnimation("lottie_loading.json")

                playAnimWithoutSystemScaleValue(this, this)
            }
        } else {
            findViewById<ConstraintLayout>(ResourceIds.ViewIds.loadingCl).visibility = View.GONE
            // Hiding also cancels the loading animation, so it does not keep running behind a GONE
            // view.
            findViewById<LottieAnimationView>(ResourceIds.ViewIds.loadingAv).cancelAnimation()
        }
    }

    companion object {}

    override fun onNetworkRetry() {
        FileLogger.debug("CardActivity","onNetworkRetry() called")
        // The status layout shows its own loading state, and then initData sends the same request
        // again; its success callback clears the error page.
        mStatusLayoutManager?.showLoading()
        initData()
    }

    /**
     * With CustomAdapt, AutoSize scales this screen by its width, treating the screen as 667dp
     * wide.
     */
    override fun isBaseOnWidth(): Boolean = true

    override fun getSizeInDp(): Float = 667f

    /**
     * todo 数据不要写死，使用level，与strings arrays对应
     */
    private fun getBadgeImgRes(level: Int): Int {
        // Levels 0 to 5 each have their own badge; any other level, negative or above 5, falls
        // back to the level 0 image.
        return when (level) {
            0 -> {
                R.drawable.tongsheng_obtain
            }
            1 -> {
                R.drawable.xiucai_obtain
            }
            2 -> {
                R.drawable.juren_obtain
            }
            3 -> {
                R.drawable.gongshi_obtain
            }
            4 -> {
                R.drawable.jinshi_obtain
            }
            5 -> {
                R.drawable.zhuangyuan_obtain
            }
            else -> {
                R.drawable.tongsheng_obtain
            }
        }
    }
}
