/*
 * Shows a full-screen dialog with a poem card that the user taps to store in a wallet. showDialog
 * builds the fragment through an ARouter route and passes a source code and a card list as
 * arguments. onViewCreated reads those arguments, wires the click handling for that source, and
 * picks a scene: card image, sounds, Lottie background and a breathing pulse. A tap on the card
 * runs one of two chains, depending on the card type. Type 1 goes straight to the wallet. Type 2
 * first shakes the card and plays an activation animation, then goes to the wallet on the next
 * tap. Each animation callback checks isActivityAlive first, so steps that arrive after the host
 * is gone do nothing.
 */
package com.baijiahulian.maodou.card

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.media.SoundPool
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import com.airbnb.lottie.LottieDrawable
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.animation.playAnimWithoutSystemScaleValue
import com.ixtavan.ei.common.animation.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.base.BaseActivity
import com.ixtavan.ei.common.logging.ClickSoundPool
import com.ixtavan.ei.common.logging.FileLogger
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.common.mvvm.DialogFragmentDismissListener
import com.baijiahulian.maodou.common_log.ReportUtils
import com.baijiahulian.maodou.data.vo.PoemCard
import com.baijiahulian.maodou.utils.AudioPlayer
import com.baijiahulian.tvmaodou.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import kotlinx.android.synthetic.main.activity_card_dialog.*
import me.jessyan.autosize.AutoSizeCompat
import me.jessyan.autosize.internal.CustomAdapt
import me.jessyan.autosize.utils.AutoSizeUtils
import me.jessyan.autosize.utils.ScreenUtils

class CardDialogFragment : BaseDialogFragment<BaseViewModel>(), CustomAdapt {

    companion object {
        /**
         * Builds the dialog and shows it. The list is copied into an ArrayList because
         * withParcelableArrayList needs one. The dismiss listener is attached even when the dialog
         * is not shown. The dialog is shown only if the caller's isStateSaved is false and the
         * activity's fragment manager has not saved its state.
         */
        fun showDialog(
            poemCardInfo: List<PoemCard>,
            from: Int, activity: BaseActivity,
            dismissListener: DialogFragmentDismissListener?,
            isStateSaved:Boolean
        ) {
            val cardList = arrayListOf<PoemCard>()
            cardList.addAll(poemCardInfo)
            val cardDialog = ARouter.getInstance().build("/card/CardDialogFragment")
                .withInt("card_from", from)
                .withParcelableArrayList("card_poem_list", cardList)
                .navigation(activity)
            // The object returned by navigation is cast without a check, so the route must resolve
            // to a BaseDialogFragment.
            val cardDialogFragment = cardDialog as BaseDialogFragment<*>
            cardDialogFragment.setOnDismissListener(dismissListener)
            if (!isStateSaved)
            {
                if (activity.supportFragmentManager.isStateSaved.not() ) {
                    cardDialogFragment.show(activity.supportFragmentManager, "")
                }
            }
        }
    }

    /**
     * Source code read from the "card_from" argument. It is 1, 3 and 4 that change the cancel and
     * click behaviour here.
     */
    private var from = -1
    /**
     * Type of the last card in poemList. It stays 0 when the list is empty or missing. The type
     * picks the tap behaviour in resetAnimations.
     */
    private var poemType: Int = 0
    private var poemList: ArrayList<PoemCard>? = arrayListOf()
    /**
     * Holds only the breathing pulse, so resetAnimations and onDestroyView can cancel it.
     */
    private var animSet: AnimatorSet? = null
    /**
     * Set when the activation animation ends. After that, a tap on a type-2 card goes to the
     * wallet instead of shaking it again.
     */
    private var hasActive = false


    override fun onCreate(savedInstanceState: Bundle?) {
        // The density is converted before super.onCreate, so views inflated later use the AutoSize
        // scale. It is done only on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            AutoSizeCompat.autoConvertDensityOfGlobal(resources)
        }
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_card_dialog, container, false)
    }

    /**
     * The order matters: createViewModel must fill from, poemType and poemList before
     * setFullScreen and showCardByType read them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        createViewModel()
        setFullScreen()
        showCardByType()
        ReportUtils.reportWithSelfServer("second_course_finish_popup", "pop_up_poetry_card")
    }

    override fun onStart() {
        super.onStart()
        // Dims the window behind the dialog to 70 percent. It runs in onStart because the dialog
        // window exists by then. It throws if dialog is null.
        val attributes = dialog!!.window?.attributes
        attributes?.dimAmount = 0.7f
        dialog?.window?.attributes = attributes
        dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }

    private fun createViewModel() {
        // A missing argument gives 0 rather than the field's default of -1.
        from = arguments?.getInt("card_from", 0) ?: 0
        poemList =
            arguments?.getParcelableArrayList<PoemCard>("card_poem_list")

        // Each card overwrites poemType, so the last card's type wins. For example, types [1, 2]
        // give poemType 2.
        poemList?.forEach {
            poemType = it.type
        }

        if (from == 1 || from == 4) {
            // 这两种来源不允许主动取消弹窗
            isCancelable = false
        }

    }

    /**
     * For every source except 3, a tap on the card disables it, which blocks repeat taps while an
     * animation chain runs. The empty rootLayout listener consumes taps on the background. Source
     * 3 shows a close button instead, and the card is not clickable.
     */
    private fun setFullScreen() {
        if (from != 3) {
            cardImg.setOnClickListenerWithoutEffect {
                ReportUtils.reportWithSelfServer("second_course_finish_popup", "click_the_poetry_card")
                cardImg.setEnabled(false)
                resetAnimations()
            }
            rootLayout.setOnClickListenerWithoutEffect {
            }
        } else {
            cardClose.visibility = View.VISIBLE
            cardClose.setOnClickListenerWithoutEffect {
                dismiss()
            }
        }
    }

    /**
     * The scene id comes from the source and the card type. Any id outside 1 to 6 dismisses the
     * dialog at once.
     */
    private fun showCardByType() {
        // 根据来源和卡片状态决定展示的场景
        val sceneId = getCardDialogSceneWithFromAndState(from, poemType)
        when (sceneId) {
            1 -> {
                showCard()
            }
            2 -> {
                showCard()
                AudioPlayer.play("look_not_active_card.mp3", 1)
                setBackgroundLottie("/3-2", true)
            }
            3 -> {
                showCard()
                setBackgroundLottie("/3-2", true)
            }
            4 -> {
                AudioPlayer.play("getcard.mp3", 1)
                showCard()
                breatheAnim()
            }
            // Scenes 5 and 6 show the first card of type 1. If no such card exists, only the sound
            // plays and cardImg keeps whatever it showed.
            5, 6 -> {
                AudioPlayer.play("getnoactivecard.mp3", 1)
                findPoemCard(1)?.let {
                    loadCardImg(it.url)
                    breatheAnim()
                }
            }
            else -> {
                dismiss()
            }
        }
    }

    /**
     * Stops the breathing pulse first, so it does not fight the scale animations that follow. For
     * any poemType other than 1 or 2, nothing else runs here.
     */
    private fun resetAnimations() {
        animSet?.cancel()
        when (poemType) {
            1 -> {
                AudioPlayer.stop()
                cardLottieViewBackground.visibility = View.GONE
                cardLottieViewFront2.visibility = View.GONE
                cardLottieViewFront.visibility = View.GONE
                showWallet()
            }
            2 -> {
                if (hasActive) {
                    cardLottieViewBackground.visibility = View.GONE
                    cardLottieViewFront2.visibility = View.GONE
                    cardLottieViewFront.visibility = View.GONE
                    showWallet()
                } else {
                    // An inactive type-2 card is shaken. When the shake finishes, shakeCardImg
                    // calls activateCard.
                    shakeCardImg()
                }
            }
        }
    }

    /**
     * Swaps the image to the first type-2 card and plays the "/1-1" front animation once. When it
     * ends, it re-enables the card, marks hasActive, and starts the looping background. The next
     * tap then goes to the wallet.
     */
    private fun activateCard() {
        if (!this.isActivityAlive()) return
        findPoemCard(2)?.let {
            loadCardImg(it.url)
        }
        setFront2Lottie("/1-1", false, object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator?) {
                if (!this@CardDialogFragment.isActivityAlive()) return
                // The sound plays only when the load completes, so it starts shortly after the
                // animation, not exactly with it.
                ClickSoundPool.getInstance().loadSound(
                    R.raw.active_card2,
                    SoundPool.OnLoadCompleteListener { soundPool, sampleId, _ ->
                        soundPool.play(sampleId, 1f, 1f, 0, 0, 1f)
                    },
                    requireActivity()
                )
            }

            override fun onAnimationEnd(animation: Animator?) {
                if (!this@CardDialogFragment.isActivityAlive()) return
                cardImg.setEnabled(true)
                cardImg.post {
                    cardImg.requestFocus()
                }
                // The listener removes itself, so later runs of the same Lottie view do not repeat
                // activation.
                animation?.removeListener(this)
                setBackgroundLottie("/3-2", true)
                hasActive = true
                AudioPlayer.play("activesucess.mp3", 1)
                cardLottieViewFront.visibility = View.GONE
            }
        })
    }

    /**
     * Shows the last card in poemList, matching the card that set poemType. An empty or null list
     * loads no card URL.
     */
    private fun showCard() {
        loadCardImg("cardUrl")
        poemList?.let {
            if (poemList!!.size > 0) {
                val cardUrl = poemList!![poemList!!.size - 1].url
                FileLogger.d(
                    "CardDialogActivity",
                    "playWithFrom cardUrl: ${cardUrl}   from  $from"
                )
                loadCardImg(cardUrl)
            }
        }
    }

    /**
     * Returns the first card whose type matches. It returns null when there is no match or no
     * list.
     */
    private fun findPoemCard(type: Int): PoemCard? {
        poemList?.forEach {
            if (it.type == type) {
                return it
            }
        }
        return null
    }

    /**
     * Stops any sound played by AudioPlayer when the dialog leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        AudioPlayer.stop()
    }

    /**
     * Loads into a CustomViewTarget so each callback can check isActivityAlive before it touches
     * the view. A failed load dismisses the whole dialog.
     */
    private fun loadCardImg(url: String) {
        if (!this.isActivityAlive()) return
        val options =
            RequestOptions.placeholderOf(R.drawable.badge_item_bg)
        Glide.with(requireActivity())
            .asBitmap()
            .apply(options)
            .load(url)
            .into(
                object : CustomViewTarget<ImageView, Bitmap>(cardImg) {
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        if (!this@CardDialogFragment.isActivityAlive()) return
                        dismiss()
                    }

                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        if (!this@CardDialogFragment.isActivityAlive()) return
                        cardImg.setImageBitmap(resource)
                        // Focus is requested in a post so it runs after the view has laid out the
                        // new bitmap.
                        cardImg.post {
                            cardImg.requestFocus()
                        }
                    }

                    override fun onResourceCleared(placeholder: Drawable?) {
                    }

                })
    }

    /**
     * Resolves both paths from one key. For example, "/3-2" gives images from
     * "card/active/3-2/images" and JSON from "card/active/3-2/3-2.json". A loop value of false
     * sets the repeat count to 0, so the animation plays once.
     */
    private fun setBackgroundLottie(url: String, loop: Boolean) {
        cardLottieViewBackground.imageAssetsFolder = "card/active${url}/images"
        cardLottieViewBackground.setRepeatCount(if (loop) LottieDrawable.INFINITE else 0)
        cardLottieViewBackground?.visibility = View.VISIBLE
        cardLottieViewBackground?.setAnimation("card/active${url}${url}.json")
        cardLottieViewBackground?.let {
            playAnimWithoutSystemScaleValue(it, cardLottieViewBackground)
        }
        cardLottieViewBackground?.addAnimatorListener(object : AnimatorListenerAdapter() {
        })
    }

    /**
     * Uses the same path rule as setBackgroundLottie, but drives cardLottieViewFront. The caller's
     * listener is added after playback starts, and it must remove itself when done.
     */
    private fun setFront2Lottie(url: String, loop: Boolean, animatorListener: AnimatorListenerAdapter) {
        cardLottieViewFront.imageAssetsFolder = "card/active${url}/images"
        cardLottieViewFront.setRepeatCount(if (loop) LottieDrawable.INFINITE else 0)
        cardLottieViewFront.visibility = View.VISIBLE
        cardLottieViewFront.setAnimation("card/active${url}${url}.json")
        playAnimWithoutSystemScaleValue(
            cardLottieViewFront,
            cardLottieViewFront
        )
        cardLottieViewFront.addAnimatorListener(animatorListener)
    }

    //点击卡片抖动
    private fun shakeCardImg() {
        // Chains three animators: scale X from 1 to 0.9 in 100 ms, then a 50 ms swing that runs 6
        // times (about 300 ms), then scale X back to 1 in 100 ms. That is about 500 ms in total
        // before activateCard.
        if (!this.isActivityAlive()) return
        val scaleDownX = ObjectAnimator.ofFloat(cardImg, View.SCALE_X, 1f, 0.9f)
        scaleDownX.duration = 100
        val scaleUpX = ObjectAnimator.ofFloat(cardImg, View.SCALE_X, 0.9f, 1f)
        scaleUpX.duration = 100
        val shake = ObjectAnimator.ofFloat(cardImg, View.TRANSLATION_X, 15f, -15f)
        // With the default restart mode, each repeat jumps back to +15 px before it swings to -15
        // px.
        shake.repeatCount = 5
        shake.setDuration(50)
        shake.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                if (!this@CardDialogFragment.isActivityAlive()) return
                scaleUpX.start()
            }
        })
        scaleDownX.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                if (!this@CardDialogFragment.isActivityAlive()) return
                shake.start()
            }
        })
        scaleUpX.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                if (!this@CardDialogFragment.isActivityAlive()) return
                activateCard()
            }
        })
        scaleDownX.start()
    }

    /**
     * The wallet slides up from 84 dp below its laid-out spot over 1 s. When the slide ends, the
     * card flies into it.
     */
    private fun showWallet() {
        if (!this.isActivityAlive()) return
        cardWallet.visibility = View.VISIBLE
        val translationY = ObjectAnimator.ofFloat(
            cardWallet, View.TRANSLATION_Y,
            AutoSizeUtils.dp2px(requireActivity(), 84f).toFloat(), 0f
        )
        translationY.duration = 1000
        translationY.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator?) {
                if (!this@CardDialogFragment.isActivityAlive()) return
                // The flag lets the load-complete callback play the sound only the first time it
                // fires.
                var isPlayTick = false
                ClickSoundPool.getInstance().loadSound(
                    R.raw.card_pack_up,
                    SoundPool.OnLoadCompleteListener { soundPool, sampleId, _ ->
                        if (!isPlayTick) {
                            isPlayTick = true
                            soundPool.play(sampleId, 1f, 1f, 0, 0, 1f)
                        }
                    }, requireActivity()
                )
            }

            override fun onAnimationEnd(animation: Animator?) {
                if (!this@CardDialogFragment.isActivityAlive()) return
                showIncludeAnim()
            }
        })
        translationY.start()
    }

    /**
     * Three steps run one after another. First, over 1.2 s, the card moves so its center is 54 dp
     * from the left edge and 70 dp above the screen bottom (84 dp minus 14 dp). It also shrinks to
     * 0.117 and turns five full rotations back to 0. Second, it drops 42 dp more over 800 ms and
     * fades out over 500 ms. Third, the card and the wallet fall together to three times that
     * offset, and the dialog closes.
     */
    private fun showIncludeAnim() {
        if (!this.isActivityAlive()) return
        val screen = ScreenUtils.getScreenSize(requireActivity())

        // Example with 1 dp = 1 px: a screen 1080 px high, a card with top 300 px and height 400
        // px gives 1080 - 300 - 200 - 84 + 14 = 510 px.
        val targetTranY2 =
            (screen[1] - cardImg.top - cardImg.height / 2 - AutoSizeUtils.dp2px(requireActivity(), 84f) + AutoSizeUtils.dp2px(
                requireActivity(),
                14f
            )).toFloat()
        val targetTranY3 = targetTranY2 + AutoSizeUtils.dp2px(requireActivity(), 42f);
        // Despite the name, this animator moves the card along TRANSLATION_X, toward the left.
        val translationY = ObjectAnimator.ofFloat(
            cardImg,
            View.TRANSLATION_X,
            0f,
            -(cardImg.left + cardImg.width / 2 - AutoSizeUtils.dp2px(requireActivity(), 54f)).toFloat()
        )
        val translationYCard = ObjectAnimator.ofFloat(cardImg, View.TRANSLATION_Y, 0f, targetTranY2)
        val translationScaleX = ObjectAnimator.ofFloat(cardImg, View.SCALE_X, 1f, 0.117f)
        val translationScaleY = ObjectAnimator.ofFloat(cardImg, View.SCALE_Y, 1f, 0.117f)
        val translationRotation = ObjectAnimator.ofFloat(cardImg, View.ROTATION, 1800f, 0f)
        val cardAnimSet = AnimatorSet()
        cardAnimSet.duration = 1200
        cardAnimSet.playTogether(
            translationY,
            translationYCard,
            translationScaleX,
            translationScaleY,
            translationRotation
        )

        val translationYCard2 = ObjectAnimator.ofFloat(cardImg, View.TRANSLATION_Y, targetTranY2, targetTranY3) //图片向下掉出屏幕
        translationYCard2.duration = 800
        val alpha = ObjectAnimator.ofFloat(cardImg, View.ALPHA, 1f, 0f)
        alpha.duration = 500

        cardAnimSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                if (!this@CardDialogFragment.isActivityAlive()) return
                cardImg.setEnabled(false)
                translationYCard2.start()
                alpha.start()
            }
        })
        cardAnimSet.start()

        // Using three times targetTranY3 carries both views well past the bottom edge. With the
        // example above, 552 px becomes 1656 px.
        val finalTranY = targetTranY3 * 3
        val translationYCard3 =
            ObjectAnimator.ofFloat(cardImg, View.TRANSLATION_Y, targetTranY3, finalTranY)
        val translationYWallet =
            ObjectAnimator.ofFloat(cardWallet, View.TRANSLATION_Y, 0f, finalTranY)   //钱包向下掉出屏幕

        val animSet2 = AnimatorSet()
        animSet2.duration = 800
        animSet2.playTogether(translationYCard3, translationYWallet)
        animSet2.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                if (!this@CardDialogFragment.isActivityAlive()) return
                dismiss()
            }
        })
        translationYCard2.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                if (!this@CardDialogFragment.isActivityAlive()) return
                animSet2.start()
            }
        })

    }

    // 宿主 Activity 仍存在且未结束
    private fun isActivityAlive(): Boolean {
        // requireActivity throws IllegalStateException when the fragment is not attached, so this
        // reports false instead of crashing.
        val activity = try {
            requireActivity()
        } catch (e: IllegalStateException) {
            return false
        }
        return !activity.isFinishing
    }

    /**
     * Pulses the card to 95 percent and back every 1.5 s with no end. It only stops through
     * animSet.cancel.
     */
    private fun breatheAnim() {
        val animX = ObjectAnimator.ofFloat(cardImg, View.SCALE_X, 1f, 0.95f, 1f)
        val animY = ObjectAnimator.ofFloat(cardImg, View.SCALE_Y, 1f, 0.95f, 1f)
        animX.repeatMode = ValueAnimator.RESTART
        animY.repeatMode = ValueAnimator.RESTART
        animX.repeatCount = ValueAnimator.INFINITE
        animY.repeatCount = ValueAnimator.INFINITE
        animSet = AnimatorSet()
        animSet?.duration = 1500
        animSet?.playTogether(animX, animY)
        animSet?.start()
    }

    /**
     * Together with the two AutoSize overrides below, the layout scales by screen height, with a
     * 375 dp design height.
     */
    override fun needFullScreen(): Boolean {
        return true
    }

    override fun isBaseOnWidth(): Boolean {
        return false
    }

    override fun getSizeInDp(): Float {
        return 375f
    }

    /**
     * Cancels the endless pulse before the views go away, so it does not keep animating a detached
     * cardImg.
     */
    override fun onDestroyView() {
        animSet?.cancel()
        super.onDestroyView()
    }
}
