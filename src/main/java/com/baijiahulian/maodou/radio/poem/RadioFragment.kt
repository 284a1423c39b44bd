/*
 * Runs the poem radio player screen: it checks the user's entitlement, loads the radio list, and
 * hands the list to RadioPoemService. The view model's checkRadioType result gates everything
 * else. Only on success does initData fetch the list, keep only freeType 1 items when the user has
 * no right, fill the adapter, start the animations and the service, and attach the key observer.
 * Control goes out to the service as EventBus ActionEvent codes and a PositionEvent when the user
 * seeks. It comes back as RadioPlayEvent and RadioDuringEvent, which redraw the title, cover, play
 * icon and progress. The fragment and the service share state through RadioPoemService's static
 * fields (currentRadioPosition, isServiceLive, playMode, playIsPause), and currentRadioPosition
 * always indexes into playList.
 */
package com.baijiahulian.maodou.radio.poem

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.animation.ioToMain
import com.ixtavan.ei.common.animation.playAnimWithoutSystemScaleValue
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.base.BaseActivity
import com.ixtavan.ei.common.logging.FileLogger
import com.ixtavan.ei.common.mvvm.DialogFragmentDismissListener
import com.ixtavan.ei.common.widget.TVRadioListRecyclerView
import com.baijiahulian.maodou.MainApplication
import com.baijiahulian.maodou.dialog.BtnOnClickListener
import com.baijiahulian.maodou.dialog.CheckPushDialog
import com.baijiahulian.maodou.dialog.CommonStyleDialogFragment
import com.baijiahulian.maodou.radio.manager.RadioManager
import com.baijiahulian.maodou.radio.model.RadioItemInfo
import com.baijiahulian.maodou.radio.ui.RadioDuringEvent
import com.baijiahulian.maodou.radio.ui.RadioPlayEvent
import com.baijiahulian.maodou.radio.viewmodel.RadioKeyOperation
import com.baijiahulian.maodou.radio.viewmodel.RadioPoemViewModel
import com.baijiahulian.maodou.ui.RadioServiceActionEvent as ActionEvent
import com.baijiahulian.maodou.ui.RadioServicePositionEvent as PositionEvent
import com.baijiahulian.maodou.ui.RadioTransferActivity
import com.baijiahulian.maodou.ui.widgets.DefaultTimeBar
import com.baijiahulian.maodou.utils.IAnimListener as AnimListener
import com.baijiahulian.maodou.utils.AnimUtil
import com.baijiahulian.maodou.utils.MediaUtils
import com.baijiahulian.maodou.widget.FontTextView
import com.baijiahulian.tvmaodou.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.google.android.exoplayer2.ui.TimeBar
import io.reactivex.disposables.CompositeDisposable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import java.io.Serializable
import java.util.Collections

import me.jessyan.autosize.AutoSizeCompat
import me.jessyan.autosize.utils.AutoSizeUtils

/**
 * Acts as the single OnClickListener for the transport, mode, list and learn buttons; onClick
 * tells them apart by comparing the clicked view with each view looked up again by id.
 */
class RadioFragment : Fragment() , View.OnClickListener {

    /**
     * Index into playList of the item on screen; updateUI and findPositionById set it, and closing
     * the list scrolls back to it.
     */
    private var currentPosition = 0
    /**
     * Copied from the checkRadioType result before initData runs; false makes initData keep only
     * the items whose freeType is 1.
     */
    private var hasRight = false
    private var rootView: View? = null
    private var listAdapter: RadioListAdapter? = null
    private var isScrollingToCurrent = false
    private var isBackPress = false

    /**
     * The whole list as the server returned it, unfiltered, while playList holds only what this
     * user may play.
     */
    private var radioInfo = arrayListOf<RadioItemInfo>()
    /**
     * The list shown in the adapter and sent to the service as "play_info";
     * RadioPoemService.currentRadioPosition and currentPosition are both indexes into it.
     */
    private var playList = arrayListOf<RadioItemInfo>()
    /**
     * Rebuilt from playList and reshuffled each time startRadioService starts a service that is
     * not yet live; sent as "play_random_info".
     */
    private var randomPlayList = arrayListOf<RadioItemInfo>()
    // 3: playing, 2: paused
    private var playState = 3

    /**
     * Rotates the cover ring and the cover image together. It restarts itself at each end while
     * playState is 3, and the play button pauses it.
     */
    private var bgAnimSet: AnimatorSet = AnimatorSet()
    private var circleAnimSet: AnimatorSet = AnimatorSet()
    /**
     * Keeps the three endless float animators so onDestroyView can cancel them; they are not tied
     * to playState.
     */
    private val floatAnims = arrayListOf<ObjectAnimator>()

    /**
     * Scoped to the host activity, so this view model outlives the fragment's view and is shared
     * with the activity.
     */
    private val radioViewModel by activityViewModels<RadioPoemViewModel>()
    /**
     * Holds the entitlement and list subscriptions; it is disposed in onDestroy, after the view is
     * gone.
     */
    private val compositeDisposable = CompositeDisposable()

    companion object {}

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        FileLogger.debug("RadioFragment" , "onCreateView")
        // Inflated without attaching; the fragment manager adds it to container.
        rootView = inflater.inflate(R.layout.fragment_radio_layout, container, false)
        return rootView
    }

    /**
     * initView must run before getRadioCheckType, because that call drives the loading view and
     * the empty layout looked up from this view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        FileLogger.debug("RadioFragment" , "onViewCreated")
        initView()
        getRadioCheckType()
        // Registered only once the view exists and unregistered in onDestroyView, because every
        // @Subscribe handler here calls requireView. Events posted before this point are not
        // received.
        EventBus.getDefault().register(this)
    }

    /**
     * Shown when the service sends RadioPlayEvent action 9. Its middle button clicks radioNext
     * through the normal onClick path, which posts ActionEvent(4), and then closes the dialog.
     */
    private fun showNewTvDialog() {
        val newTvDialog = ARouter.getInstance().build("/dialog/CommonStyleDialogFragment")
            .withString("style", "newtv_radio_auth_fail_dialog").navigation(requireContext()) as CommonStyleDialogFragment
        newTvDialog.setBtnOnClickListener(object : BtnOnClickListener {
            override fun onMiddleClick(view: View?) {
                super.onMiddleClick(view)
                requireView().findViewById<AppCompatImageView>(R.id.radioNext).performClick()
                newTvDialog.dismiss()
            }
        })

        // The dismiss action is taken in and ignored; dismissing changes nothing on this screen.
        newTvDialog.setOnDismissListener(object : DialogFragmentDismissListener {
            override fun onDismiss(action: Int, dialog: DialogInterface) {
            }
        })
        // Uses the activity's fragment manager, while showDialog uses childFragmentManager.
        newTvDialog.show(requireActivity().supportFragmentManager, "CommonStyleDialogFragment")

    }

    override fun onResume() {
        // Sets the density from a design height of 375 before super.onResume, so views measured on
        // resume already use the converted density.
        AutoSizeCompat.autoConvertDensityBaseOnHeight(resources, 375f)
        super.onResume()
        FileLogger.debug("RadioFragment", "onResume START_RADIO_FROM_NOTIFICATION " +
                RadioTransferActivity.startRadioFromNotification)
        if (RadioTransferActivity.startRadioFromNotification) {
        }
        isBackPress = false
        // Runs on every resume, so the push prompt can come back each time the screen resumes
        // while the conditions in checkPushSwitchStatus hold.
        checkPushSwitchStatus()
    }

    override fun onStop() {
        super.onStop()
        // Posts the same code that the play button sends when it pauses, so the pause code goes
        // out whenever the fragment stops.
        EventBus.getDefault().post(ActionEvent(2))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        FileLogger.debug("RadioFragment" , "onDestroyView $isBackPress")
        // Unregistering first means no play or progress event can reach requireView after the view
        // is destroyed.
        EventBus.getDefault().unregister(this)
        // Posts code 2 again here because onDestroyView can run without a matching onStop in this
        // fragment's lifetime.
        EventBus.getDefault().post(ActionEvent(2))
        // The set's self-restarting listener is removed as well as the set being cancelled,
        // because cancel still calls onAnimationEnd, which would start it again while playState is
        // 3.
        bgAnimSet.cancel()
        bgAnimSet.removeAllListeners()
        floatAnims.forEach { it.cancel() }
        floatAnims.clear()
        // clearAnimation acts only on view Animations. The ObjectAnimators on these views are
        // stopped by the cancel loop above.
        requireView().findViewById<AppCompatImageView>(R.id.radioBgBack).clearAnimation()
        requireView().findViewById<AppCompatImageView>(R.id.radioBgFront).clearAnimation()
    }

    override fun onDestroy() {
        FileLogger.debug("RadioFragment" , "onDestroy $isBackPress")
        FileLogger.debug("RadioFragment", "onDestroy START_RADIO_FROM_NOTIFICATION " +
                RadioTransferActivity.startRadioFromNotification)
        // Clears the static notification start flag so a later start of the activity does not read
        // a stale true.
        if (RadioTransferActivity.startRadioFromNotification) {
            RadioTransferActivity.startRadioFromNotification = false
        }
        // Stops the service with this fragment, so playback does not keep running after the screen
        // is destroyed.
        if (RadioPoemService.isServiceLive) {
            FileLogger.debug("RadioFragment", "finish stop service")
            val intent = Intent(requireContext(), RadioPoemService::class.java)
            requireActivity().stopService(intent)
        }
        // Disposing cancels any pending entitlement or list request, so its callbacks cannot touch
        // a destroyed fragment.
        compositeDisposable.dispose()

        super.onDestroy()
    }


    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Either night-mode direction posts the same code 7. An undefined night mode posts
        // nothing.
        when (newConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
            Configuration.UI_MODE_NIGHT_YES -> {
                EventBus.getDefault().post(ActionEvent(7))
            }
            Configuration.UI_MODE_NIGHT_NO -> {
                EventBus.getDefault().post(ActionEvent(7))
            }
        }
    }

    private fun initView() {
        // All of these go to onClick(View) below; the back arrow alone has its own lambda that
        // finishes the activity.
        requireView().findViewById<AppCompatImageView>(R.id.radioLast).setOnClickListenerWithEffect(this)
        requireView().findViewById<AppCompatImageView>(R.id.radioNext).setOnClickListenerWithEffect(this)
        requireView().findViewById<AppCompatImageView>(R.id.radioStart).setOnClickListenerWithEffect(this)
        requireView().findViewById<FontTextView>(R.id.radioLearnBtn).setOnClickListenerWithEffect(this)
        requireView().findViewById<AppCompatImageView>(R.id.playModeBtn).setOnClickListenerWithEffect(this)
        requireView().findViewById<AppCompatImageView>(R.id.playListBtn).setOnClickListenerWithEffect(this)
        requireView().findViewById<ImageView>(R.id.commonBack).setOnClickListenerWithEffect {
            requireActivity().finish()
        }
        // A plain click listener on the list overlay; its view matches no branch in onClick, so a
        // click there only stops the click reaching views behind.
        requireView().findViewById<ConstraintLayout>(R.id.radioListLayout).setOnClickListener(this)
        // While the user drags the seek bar, timeBarListener pauses playback and then posts the
        // seek position. The bar starts disabled.
        requireView().findViewById<DefaultTimeBar>(R.id.exo_progress).addListener(timeBarListener)
        requireView().findViewById<DefaultTimeBar>(R.id.exo_progress).setEnabled(false)

        // The stored play mode picks the mode icon; a value outside 0..2 leaves the layout's
        // default icon in place.
        FileLogger.debug("RadioFragment" ,
            "上次使用的模式为： ${RadioManager.getInstance().getPlayMode()}")
        //   0 列表循环   1 单曲循环    2 随机循环
        when (RadioManager.getInstance().getPlayMode()) {
            0 -> {
                requireView().findViewById<AppCompatImageView>(R.id.playModeBtn)
                    .setImageResource(R.drawable.play_recycle_list)
            }
            1 -> {
                requireView().findViewById<AppCompatImageView>(R.id.playModeBtn)
                    .setImageResource(R.drawable.play_recycle_single)
            }
            2 -> {
                requireView().findViewById<AppCompatImageView>(R.id.playModeBtn)
                    .setImageResource(R.drawable.play_random)
            }
        }
        // Copies the stored mode into the service's static field, so that changePlayMode cycles
        // from the value the user last chose.
        RadioPoemService.playMode = RadioManager.getInstance().getPlayMode()

        requireView().findViewById<TVRadioListRecyclerView>(R.id.radioListRecyclerview)
                    .setLayoutManager(LinearLayoutManager(requireContext()))
        requireView().findViewById<TVRadioListRecyclerView>(R.id.radioListRecyclerview).addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                // Adds 3dp above and below each item, so neighbouring rows sit 6dp apart.
                outRect.top = AutoSizeUtils.dp2px(requireActivity(), 3f)
                outRect.bottom = AutoSizeUtils.dp2px(requireActivity(), 3f)
            }
        })
        requireView().findViewById<TVRadioListRecyclerView>(R.id.radioListRecyclerview)
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                // The host activity must be a BaseActivity; this cast, like the others in this
                // fragment, throws otherwise.
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    (requireActivity() as BaseActivity).addGuideWhenScrollFinished(newState)
                }
            })

        listAdapter = RadioListAdapter(
            requireContext()
        )
        listAdapter?.setOnClickListener(object : RadioListAdapter.OnRadioListItenClickListener {
            override fun onFocus(v: View) {
                (requireActivity() as BaseActivity).resetGuideFocusView(v)
            }

            // Moves the shared position to the clicked item, starts the service on that id if none
            // is live, and posts code 8.
            override fun onClick(position: Int, info: RadioItemInfo, view: View) {
                FileLogger.debug("RadioFragment" , "click $position  info : $info view : $view")
                findPositionById(info.id)
                if (!RadioPoemService.isServiceLive) {
                    startRadioService(info.id)
                }
                view.requestFocus()
                EventBus.getDefault().post(ActionEvent(8))
            }
        })

        requireView().findViewById<TVRadioListRecyclerView>(R.id.radioListRecyclerview).adapter = listAdapter

        // Closes the list: focus goes back to playListBtn after the next layout pass, the dim
        // background is cleared, and the panel slides out to the right.
        requireView().findViewById<AppCompatImageView>(R.id.radioListBtn).setOnClickListenerWithEffect {
            requireView().findViewById<AppCompatImageView>(R.id.playListBtn).post {
                view?.findViewById<AppCompatImageView>(R.id.playListBtn)?.requestFocus()
            }
            requireView().findViewById<ConstraintLayout>(R.id.radioListLayout)
                .setBackgroundColor(requireActivity().resources.getColor(R.color.transparent))
            AnimUtil.leaveFromRight(requireView().findViewById<ConstraintLayout>(R.id.radioListLayout), LinearInterpolator(), object : AnimListener {
                override fun onAnimStart() {
                }

                override fun onAnimEnd() {
                    // The animation can end after the activity has gone, so the panel is hidden
                    // only while the activity is still alive.
                    if (requireActivity() == null || requireActivity().isDestroyed || requireActivity().isFinishing) return
                    view?.findViewById<ConstraintLayout>(R.id.radioListLayout)?.visibility = View.GONE
                }
            })
            // The adapter is refreshed from the current playList and play state before the list is
            // scrolled back to currentPosition.
            listAdapter?.setPlayState(playState == 3)
            listAdapter?.setList(playList)
            isScrollingToCurrent = true
            // A null layout manager throws here; initView always installs a LinearLayoutManager
            // first.
            val layoutManager = requireView().findViewById<TVRadioListRecyclerView>(R.id.radioListRecyclerview).layoutManager
                ?: throw NullPointerException("null cannot be cast to non-null type androidx.recyclerview.widget.LinearLayoutManager")
            (layoutManager as LinearLayoutManager).scrollToPositionWithOffset(currentPosition, 0)
        }
        // Posted so that focus lands on the play button after the first layout, when the button
        // can take focus.
        requireView().findViewById<AppCompatImageView>(R.id.radioStart).post {
            view?.findViewById<AppCompatImageView>(R.id.radioStart)?.requestFocus()
        }
        showLoadingView(true)
    }

    /**
     * initData, and with it the key observer, runs only after a successful check. On error the
     * loading view and the player controls are hidden and the empty layout shows, as for a failed
     * list.
     */
    private fun getRadioCheckType() {
        // The loading view stays up until checkRadioType answers; both branches below hide it
        // again.
        showLoadingView(true)
        compositeDisposable.add(
            radioViewModel.checkRadioType().ioToMain().subscribe(
            {
                showLoadingView(false)
                FileLogger.debug("RadioFragment", "getRadioCheckType success:$it")
                hasRight = it.hasRight
                if (!it.hasRight) {
                    FileLogger.debug("RadioFragment", "没有权限，改成推荐列表")
                }
                // The list request and the key observer start only from here, so no key or list
                // work happens before the entitlement is known.
                initData()
            },
            {
                showLoadingView(false)
                FileLogger.debug("RadioFragment", "getRadioCheckType error:${it.message}")
                requireView().findViewById<androidx.constraintlayout.widget.Group>(R.id.radio_group).visibility = View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.radioEmptyLayout).visibility = View.VISIBLE
            }
        ))
    }

    /**
     * Fetches the list, picks playList from it according to hasRight, and starts the player when
     * something is playable.
     */
    private fun initData() {
        val dispose = radioViewModel.getRadioList()
                .ioToMain()
                .subscribe(
                    {
                        FileLogger.debug("RadioFragment", "接口返回数据：$it")
                        // Example: five items with freeType 1, 0, 1, 0, 0 give a playList of the
                        // first and third items, while radioInfo keeps all five.
                        if (!hasRight) {
                            FileLogger.debug("RadioFragment", "推荐列表获取没有权益")
                            val list = arrayListOf<RadioItemInfo>()
                            for (i in it.list.indices) {
                                if (it.list[i].freeType == 1) {
                                    list.add(it.list[i])
                                }
                            }
                            playList = list
                        } else {
                            FileLogger.debug("RadioFragment", "推荐列表获取有权益")
                            playList = it.list
                        }
                        radioInfo = it.list
                        showLoadingView(false)
                        if (playList == null) {
                            playList = arrayListOf()
                        }
                        listAdapter?.setList(playList)
                        // An empty playList shows the empty layout and never starts the service or
                        // the rotation.
                        if (playList.isNotEmpty()) {
                            requireView().findViewById<ConstraintLayout>(R.id.radioEmptyLayout).visibility = View.GONE
                            coverCircleAnim()
                            startRadioService()
                            // The live service's position is reused only when it fits the new
                            // list. Example: position 7 with five items falls back to updateUI(0).
                            if (RadioPoemService.isServiceLive && playList.size > RadioPoemService.currentRadioPosition) {
                                currentPosition = RadioPoemService.currentRadioPosition
                                updateUI(RadioPoemService.currentRadioPosition)
                            } else {
                                updateUI(0)
                            }
                        } else {
                            requireView().findViewById<androidx.constraintlayout.widget.Group>(R.id.radio_group).visibility = View.GONE
                            requireView().findViewById<ConstraintLayout>(R.id.radioEmptyLayout).visibility = View.VISIBLE
                        }
                    },
                    {
                        requireView().findViewById<androidx.constraintlayout.widget.Group>(R.id.radio_group).visibility = View.GONE
                        requireView().findViewById<ConstraintLayout>(R.id.radioEmptyLayout).visibility = View.VISIBLE
                    }
                )
        compositeDisposable.add(dispose)

        // Bound to viewLifecycleOwner, so key events stop reaching this fragment once its view is
        // destroyed.
        radioViewModel.getKeyOperation().observe(viewLifecycleOwner, observerStateListener)
    }

    private fun showLoadingView(isShow: Boolean) {
        if (isShow) {
            requireView().findViewById<ConstraintLayout>(R.id.loadingCl).visibility = View.VISIBLE
            // The Lottie loading animation is set up again each time it is shown, and it is
            // cancelled on hide so it does not keep running while hidden.
            requireView().findViewById<LottieAnimationView>(R.id.loadingAv).setImageAssetsFolder("images")
            requireView().findViewById<LottieAnimationView>(R.id.loadingAv).setAnimation("lottie_loading.json")
            requireView().findViewById<LottieAnimationView>(R.id.loadingAv).playAnimWithoutSystemScaleValue(
                requireView().findViewById<LottieAnimationView>(R.id.loadingAv)
            )
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.loadingCl).visibility = View.GONE
            requireView().findViewById<LottieAnimationView>(R.id.loadingAv).cancelAnimation()
        }
    }

    override fun onClick(view: View?) {
        FileLogger.debug("RadioFragment" , "onClick $view")
        when (view) {
            (requireView().findViewById<AppCompatImageView>(R.id.radioLast)) -> {
                // Each transport button starts the service first when none is live and then posts
                // its code: 5 for last and 4 for next.
                if (!RadioPoemService.isServiceLive) {
                    startRadioService()
                }
                EventBus.getDefault().post(ActionEvent(5))
            }
            (requireView().findViewById<AppCompatImageView>(R.id.radioNext)) -> {
                if (!RadioPoemService.isServiceLive) {
                    startRadioService()
                }
                EventBus.getDefault().post(ActionEvent(4))
            }
            (requireView().findViewById<AppCompatImageView>(R.id.radioStart)) -> {
                if (!RadioPoemService.isServiceLive) {
                    startRadioService()
                }
                // Toggles between 3 and 2. Each branch posts the code equal to the new playState
                // and swaps the button icon to match.
                if (playState == 3) {
                    playState = 2
                    EventBus.getDefault().post(ActionEvent(2))
                    requireView().findViewById<AppCompatImageView>(R.id.radioStart)
                        .setImageResource(R.drawable.pause_blue)
                    // The rotation is paused rather than cancelled; the RadioPlayEvent 3 handler
                    // resumes a paused set instead of restarting it from zero.
                    bgAnimSet.pause()
                    RadioPoemService.playIsPause = true
                } else {
                    playState = 3
                    EventBus.getDefault().post(ActionEvent(3))
                    requireView().findViewById<AppCompatImageView>(R.id.radioStart)
                        .setImageResource(R.drawable.playing_blue)
                    bgAnimSet.start()
                }
                // Tells the adapter whether rows should show the playing state.
                listAdapter?.setPlayState(playState == 3)
            }
            (requireView().findViewById<FontTextView>(R.id.radioLearnBtn)) -> {
                requireActivity().finish()
            }
            (requireView().findViewById<AppCompatImageView>(R.id.playModeBtn)) -> {
                changePlayMode()
            }
            (requireView().findViewById<AppCompatImageView>(R.id.playListBtn)) -> {
                // Opens the list: it is made visible before the slide-in starts, because the enter
                // animation needs a visible view.
                requireView().findViewById<ConstraintLayout>(R.id.radioListLayout).visibility = View.VISIBLE
                AnimUtil.enterFromRightWithInterpolator(requireView().findViewById<ConstraintLayout>(R.id.radioListLayout) , LinearInterpolator() , object : AnimListener{
                    override fun onAnimStart() {
                    }

                    override fun onAnimEnd() {
                        isScrollingToCurrent = true
                        requireView().findViewById<ConstraintLayout>(R.id.radioListLayout)
                            .setBackgroundColor(requireActivity().resources.getColor(R.color.color_000000_40))
                        FileLogger.debug(
                            "RadioFragment",
                            "click playListBtn : $currentPosition ${RadioPoemService.currentRadioPosition}"
                        )
                        // Posted so the scroll and the focus happen after the list lays out. It
                        // uses the service's position rather than currentPosition, so the row the
                        // service is playing gets focus.
                        requireView().findViewById<TVRadioListRecyclerView>(R.id.radioListRecyclerview).post {
                            if (!requireActivity().isFinishing && !requireActivity().isDestroyed) {
                                val layoutManager1 = requireView().findViewById<TVRadioListRecyclerView>(R.id.radioListRecyclerview).layoutManager
                                        ?: throw NullPointerException("null cannot be cast to non-null type androidx.recyclerview.widget.LinearLayoutManager")
                                (layoutManager1 as LinearLayoutManager).scrollToPositionWithOffset(RadioPoemService.currentRadioPosition, 0)
                                (requireView().findViewById<TVRadioListRecyclerView>(R.id.radioListRecyclerview)
                                    .layoutManager as LinearLayoutManager).findViewByPosition(RadioPoemService.currentRadioPosition)?.requestFocus()
                            }
                        }
                    }

                })
            }

        }

    }

    /**
     * Shows the item at position. A position of size or above wraps to 0, for example 4 in a
     * four-item list, but negatives are not clamped. Callers keep playList non-empty: initData
     * checks this, and playAction wraps the position with getPlayInfo first.
     */
    private fun updateUI(position: Int) {
        FileLogger.debug("RadioFragment" , "updateUI：$position")
        val size = playList.size
        val newPosition = if (position >= size) 0 else position
        currentPosition = newPosition
        val info = playList[newPosition]
        val r = RequestOptions.bitmapTransform(CircleCrop())
        // Loads the cover as a circle-cropped bitmap into the rotating image; the request is tied
        // to this fragment's lifecycle.
        Glide.with(this).asBitmap().apply(r).load(info.coverUrl).into(requireView().findViewById<AppCompatImageView>(R.id.radioCoverImg))
        requireView().findViewById<FontTextView>(R.id.radioTitle).text = info.title
        val layoutManager = requireView().findViewById<TVRadioListRecyclerView>(R.id.radioListRecyclerview).layoutManager
            ?: throw NullPointerException("null cannot be cast to non-null type androidx.recyclerview.widget.LinearLayoutManager")
        (layoutManager as LinearLayoutManager).scrollToPositionWithOffset(newPosition, 0)
        listAdapter?.setPlayState(playState == 3)
        // notifyDataSetChanged redraws every row, so the highlight moves to the new current item.
        listAdapter?.notifyDataSetChanged()
        // With the list open, focus goes to the row of the item the service is playing; otherwise
        // it goes back to the play button. Both happen after the next layout pass.
        if (requireView().findViewById<ConstraintLayout>(R.id.radioListLayout).visibility == View.VISIBLE) {
            requireView().findViewById<TVRadioListRecyclerView>(R.id.radioListRecyclerview).post {
                val view = (requireView().findViewById<TVRadioListRecyclerView>(R.id.radioListRecyclerview).layoutManager as LinearLayoutManager).findViewByPosition(
                    RadioPoemService.currentRadioPosition
                )
                view?.let {
                    view.requestFocus()
                    (requireActivity() as BaseActivity).resetGuideFocusView(view)
                }
            }
        } else {
            requireView().findViewById<AppCompatImageView>(R.id.radioStart).post {
                requireView().findViewById<AppCompatImageView>(R.id.radioStart).requestFocus()
                (requireActivity() as BaseActivity).resetGuideFocusView(requireView().findViewById<AppCompatImageView>(R.id.radioStart))
            }
        }
    }

    /**
     * The default id is the last played id from RadioManager; list clicks pass the clicked item's
     * id instead.
     */
    private fun startRadioService(id: Int = RadioManager.getInstance().getCurrentPlayId()) {
        val intent = Intent(requireContext(), RadioPoemService::class.java)
        val bundle = Bundle()
        FileLogger.debug(
            "RadioFragment",
            "startRadioService : ${RadioPoemService.isServiceLive}  playList: $playList"
                    + "  position ${RadioPoemService.currentRadioPosition}"
        )
        // Only a fresh start carries extras. When the service is already live, the same intent is
        // sent with no list or position, and the service keeps its own state.
        if (!RadioPoemService.isServiceLive) {
            // Plays the given id, by default the last played one. If that id is not in playList,
            // the position stays as it was.
            findPositionById(id)
            FileLogger.debug("RadioFragment", "上次播放的id为： $id  查找到的位置为： ${RadioPoemService.currentRadioPosition}")
            // The shuffled copy is cleared and refilled, so items from an earlier list never carry
            // over.
            randomPlayList.clear()
            randomPlayList.addAll(playList)
            Collections.shuffle(randomPlayList)
            bundle.putSerializable("play_random_info", randomPlayList as Serializable?)
            bundle.putSerializable("play_info", playList as Serializable?)
            bundle.putInt("play_position", RadioPoemService.currentRadioPosition)
            intent.putExtras(bundle)
        }
        // From Android O, starting a service from the background needs startForegroundService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            requireContext().startForegroundService(intent)
        } else {
            requireContext().startService(intent)
        }
    }

    /**
     * Linear search for the first item with this id. Example: ids 10, 20, 30 and id 20 set both
     * positions to 1. An id of -1, or an id not in the list, changes nothing.
     */
    private fun findPositionById(id: Int) {
        for (i in playList.indices) {
            if (playList[i].id == id && id != -1) {
                RadioPoemService.currentRadioPosition = i
                currentPosition = i
                break
            }
        }
    }

    private fun checkPushSwitchStatus() {
        val isEnabled = NotificationManagerCompat.from(requireContext()).areNotificationsEnabled()
        // The prompt shows only while notifications are off and the view model's count is below 2.
        if (!isEnabled && radioViewModel.getCheckPushCount() < 2) {
            showDialog()
        }
    }

    private fun showDialog() {
        val dialog = ARouter.getInstance().build("/dialog/CheckPushDialog").navigation(requireContext()) as CheckPushDialog
        dialog.setOnCheckListener(object : CheckPushDialog.OnCheckListener {
            override fun onCheck(isAgree: Boolean) {
                if (isAgree) {
                    jumpToSetting()
                    dialog.dismiss()
                } else {
                    dialog.dismiss()
                }
            }

        })
        // Attached to childFragmentManager, so the prompt goes away with this fragment.
        dialog.show(childFragmentManager, "CHECK_PUSH_DIALOG")
    }

    /**
     * Sends the user to the system notification settings for this app, with a toast asking them to
     * turn notifications on.
     */
    private fun jumpToSetting() {
        Toast.makeText(MainApplication.instance, "请开启通知栏权限", Toast.LENGTH_LONG).show()

        val intent = Intent()
        try {
            // The first attempt opens the app's notification settings with both the standard and
            // the legacy package extras. If that start throws, the catch block reuses the same
            // intent for the app details screen.
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            intent.putExtra("android.provider.extra.APP_PACKAGE", requireContext().packageName)
            intent.putExtra("android.provider.extra.CHANNEL_ID", requireContext().applicationInfo.uid)
            intent.putExtra("app_package", requireContext().packageName)
            intent.putExtra("app_uid", requireContext().applicationInfo.uid)
            startActivity(intent)
        }catch (e: java.lang.Exception) {
            e.printStackTrace();
            intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            intent.putExtra("package", requireContext().packageName)
            intent.data = Uri.fromParts("package", requireContext().packageName, null)
            startActivity(intent)
        }
    }

    private fun coverCircleAnim() {
        // Both views rotate from 0 to 360 degrees, so each full turn takes 16 seconds at a
        // constant speed.
        val objectAnim = ObjectAnimator.ofFloat(requireView().findViewById<AppCompatImageView>(R.id.radioCover), "rotation", 0f, 360f)
        val objectAnim2 = ObjectAnimator.ofFloat(requireView().findViewById<AppCompatImageView>(R.id.radioCoverImg), "rotation", 0f, 360f)
        bgAnimSet.playTogether(objectAnim, objectAnim2)
        bgAnimSet.duration = 16000
        bgAnimSet.interpolator = LinearInterpolator()
        bgAnimSet.addListener(object : AnimatorListenerAdapter() {
            // Example: while playing, each 16-second turn ends, this listener starts the set
            // again, and the rotation looks endless. If playState is 2 at the end, the rotation
            // stops until something starts the set.
            override fun onAnimationEnd(animation: Animator?) {
                if (playState == 3) {
                    animation?.start()
                }
            }
        })
        bgAnimSet.start()
        // These float animations each move down 3dp and back over 1.5 seconds, forever. They are
        // kept in floatAnims and cancelled when the view is destroyed.
        val objectAnim3 = ObjectAnimator.ofFloat(requireView().findViewById<AppCompatImageView>(R.id.radioBgBack), "translationY", 0f, AutoSizeUtils.dp2px(requireContext(), 3f).toFloat(), 0f)
        // The front layer starts 750ms later, half a cycle behind the back layer, so the two
        // layers bob out of step.
        objectAnim3.duration = 1500
        objectAnim3.interpolator = AccelerateDecelerateInterpolator()
        objectAnim3.repeatCount = ValueAnimator.INFINITE
        objectAnim3.start()
        val objectAnim4 = ObjectAnimator.ofFloat(requireView().findViewById<AppCompatImageView>(R.id.radioBird), "translationY", 0f, AutoSizeUtils.dp2px(requireContext(), 3f).toFloat(), 0f)
        objectAnim4.duration = 1500
        objectAnim4.interpolator = AccelerateDecelerateInterpolator()
        objectAnim4.repeatCount = ValueAnimator.INFINITE

        objectAnim4.start()
        val objectAnim5 = ObjectAnimator.ofFloat(requireView().findViewById<AppCompatImageView>(R.id.radioBgFront), "translationY", 0f, AutoSizeUtils.dp2px(requireContext(), 3f).toFloat(), 0f)
        objectAnim5.duration = 1500
        objectAnim5.startDelay = 750
        objectAnim5.interpolator = AccelerateDecelerateInterpolator()
        objectAnim5.repeatCount = ValueAnimator.INFINITE
        objectAnim5.start()
        floatAnims.addAll(listOf(objectAnim3, objectAnim4, objectAnim5))
    }

    /**
     * Cycles 0 to 1 to 2 and back to 0, swapping the icon each time. The result is saved in
     * RadioManager, which initView reads on the next launch.
     */
    private fun changePlayMode() {
        FileLogger.debug("RadioFragment" ,  "before playmode : ${RadioPoemService.playMode}")
        when (RadioPoemService.playMode) {
            0 -> {
                RadioPoemService.playMode = 1
                requireView().findViewById<AppCompatImageView>(R.id.playModeBtn)
                    .setImageResource(R.drawable.play_recycle_single)
            }
            1 -> {
                RadioPoemService.playMode = 2
                requireView().findViewById<AppCompatImageView>(R.id.playModeBtn)
                    .setImageResource(R.drawable.play_random)
            }
            2 -> {
                RadioPoemService.playMode = 0
                requireView().findViewById<AppCompatImageView>(R.id.playModeBtn)
                    .setImageResource(R.drawable.play_recycle_list)
            }
        }
        RadioManager.getInstance().setPlayMode(RadioPoemService.playMode)
        FileLogger.debug("RadioFragment" ,  "after playmode : ${RadioPoemService.playMode}")
    }

    /**
     * Wraps the shared position into range: with five items, -1 becomes 4 and 5 becomes 0. An
     * empty list returns a blank item and leaves the position as it is.
     */
    private fun getPlayInfo(action: Int): RadioItemInfo {
        if (playList.isEmpty()) {
            return RadioItemInfo()
        }
        if (RadioPoemService.currentRadioPosition < 0) {
            RadioPoemService.currentRadioPosition = playList.size - 1
        }
        if (RadioPoemService.currentRadioPosition >= playList.size) {
            RadioPoemService.currentRadioPosition = 0
        }
        return playList[RadioPoemService.currentRadioPosition]
    }

    /**
     * Sets the bar's range and knob position and prints both times through MediaUtils.formatTime.
     */
    private fun setDuringTime(duration: Long, current: Long) {
        requireView().findViewById<DefaultTimeBar>(R.id.exo_progress).setDuration(duration)
        requireView().findViewById<DefaultTimeBar>(R.id.exo_progress).setPosition(current)
        requireView().findViewById<TextView>(R.id.exo_position).text = MediaUtils.formatTime(current)
        requireView().findViewById<TextView>(R.id.exo_duration).text = MediaUtils.formatTime(duration)
    }

    private val timeBarListener = object : TimeBar.OnScrubListener {
        // Dragging sends the pause code and marks playState as paused, but leaves the play icon
        // and the rotation as they are.
        override fun onScrubStart(timeBar: TimeBar, position: Long) {
            EventBus.getDefault().post(ActionEvent(2))
            playState = 2
        }

        override fun onScrubStop(timeBar: TimeBar, position: Long, fromUser: Boolean) {
            // On release, the service gets the chosen position as a PositionEvent, and the play
            // icon is switched to the playing image.
            EventBus.getDefault().post(PositionEvent(position))
            requireView().findViewById<AppCompatImageView>(R.id.radioStart).setImageResource(R.drawable.playing_blue)
        }

        override fun onScrubMove(timeBar: TimeBar, position: Long) {
        }
    }

    /**
     * Maps the remote-control keys that the view model forwards. Centre and Enter act as the play
     * button. Back first closes an open list through radioListBtn, and only when the list is
     * closed does it finish the activity.
     */
    private val observerStateListener = Observer<RadioKeyOperation> {
        FileLogger.debug("RadioFragment" , "observerStateListener $it")
        when (it.keyCode) {
            KeyEvent.KEYCODE_DPAD_CENTER -> {
                requireView().findViewById<AppCompatImageView>(R.id.radioStart).performClick()
            }
            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                val listLayout = requireView().findViewById<ConstraintLayout>(R.id.radioListLayout)
                if (listLayout.getVisibility() == View.VISIBLE) {
                    return@Observer
                }
            }
            KeyEvent.KEYCODE_BACK -> {
                val listLayout = requireView().findViewById<ConstraintLayout>(R.id.radioListLayout)
                if(listLayout.visibility == View.VISIBLE) {
                    requireView().findViewById<AppCompatImageView>(R.id.radioListBtn).performClick()
                } else {
                    requireActivity().finish()
                }
            }
            KeyEvent.KEYCODE_ENTER->{
                requireView().findViewById<AppCompatImageView>(R.id.radioStart).performClick()
            }
        }
    }

    /**
     * Posted by the service with the total duration and current time. No thread mode is given, so
     * this runs on the posting thread, and because it touches views it must be posted from the
     * main thread.
     */
    @Subscribe
    fun getDuringTime(radioDuringEvent: RadioDuringEvent) {
        setDuringTime(radioDuringEvent.duringTime, radioDuringEvent.current)
    }

    /**
     * Codes 4 and 5 wrap the service position and then redraw that item. Code 2 only shows the
     * pause icon. Code 3 shows playing, restarts the rotation and redraws. Code 9 opens the NewTV
     * dialog.
     */
    @Subscribe
    fun playAction(radioPlayEvent: RadioPlayEvent) {
        FileLogger.debug("RadioFragment", "RadioPlayEvent :${radioPlayEvent.action} ")
        when (radioPlayEvent.action) {
            4 -> {
                getPlayInfo(4)
                updateUI(RadioPoemService.currentRadioPosition)
            }
            5 -> {
                getPlayInfo(5)
                updateUI(RadioPoemService.currentRadioPosition)
            }
            2 -> {
                // Only the icon and playState change here; bgAnimSet is not paused, so the current
                // turn finishes and the end listener does not restart it.
                playState = 2
                requireView().findViewById<AppCompatImageView>(R.id.radioStart)
                    .setImageResource(R.drawable.pause_blue)

            }
            3 -> {
                playState = 3
                requireView().findViewById<AppCompatImageView>(R.id.radioStart)
                    .setImageResource(R.drawable.playing_blue)
                // Resuming a paused set keeps the angle where it stopped, and calling start only
                // when the set is not running avoids jumping back to zero mid-turn.
                if (bgAnimSet.isPaused) bgAnimSet.resume() else if (!bgAnimSet.isRunning) bgAnimSet.start()
                updateUI(RadioPoemService.currentRadioPosition)
                val listLayout = requireView().findViewById<TVRadioListRecyclerView>(R.id.radioListRecyclerview)
                // The visibility checked is the RecyclerView's own, not the list panel's, so the
                // guide focus is reset whenever the row for the current position is laid out.
                if (listLayout.visibility == View.VISIBLE) {
                    requireView().findViewById<TVRadioListRecyclerView>(R.id.radioListRecyclerview).layoutManager?.findViewByPosition(
                        RadioPoemService.currentRadioPosition
                    )?.let {
                        (requireActivity() as BaseActivity).resetGuideFocusView(it)
                    }
                }
            }
            9 -> {
                showNewTvDialog()
            }
        }
    }
}
