/*
 * Runs a full-screen, keep-screen-on activity that builds its content through a state-layout
 * manager and draws a hand-shaped guide image next to the focused view. onCreate inflates the base
 * layout, lets initStatusLayout build mStatusLayoutManager and appends that manager's root layout
 * to baseContainer. A global focus listener then passes the new focus through
 * changeFocusToNewView. If needShowGuideView and doActionWhenFocusChanged both return true, it
 * places the guide inside the root layout. Every guide method finds the image by guide_hand_id
 * inside that root, and subclasses supply getLayout and may override the hooks.
 */
package com.ixtavan.ei.common.base

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Rect
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.ixtavan.ei.common.logging.FileLogger
import com.ixtavan.ei.common.res.SoundResources
import me.jessyan.autosize.AutoSizeCompat
import me.jessyan.autosize.AutoSizeConfig
import me.jessyan.autosize.utils.AutoSizeUtils
import me.jessyan.autosize.utils.ScreenUtils

abstract class BaseActivity : AppCompatActivity(), ITitleBar {
    /**
     * Null until initStatusLayout runs in onCreate; while it is null, each guide method does
     * nothing.
     */
    protected var mStatusLayoutManager: StateLayoutManager? = null
    /**
     * Read by addGuideWhenScrollFinished to place the guide; nothing in this class assigns it.
     */
    var newFocusRVItemView : View?= null

    open fun needToResetDensity() : Boolean {
        return true
    }

    /**
     * Second gate in the focus listener; it receives the old focus and the redirected focus, and
     * it is skipped when needShowGuideView returns false.
     */
    open fun doActionWhenFocusChanged(oldFocus: View?, newFocus: View?) : Boolean{
        return true
    }

    /**
     * First gate in the focus listener; it gets the raw new focus, before changeFocusToNewView
     * redirects it.
     */
    open fun needShowGuideView( oldFocus: View?,  newFocus: View?) : Boolean{
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        //设置当前window常亮
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onCreate(savedInstanceState)
        setContentView(BaseLayoutCreator.createLayout(LayoutInflater.from(this), this))
        supportActionBar?.hide()
        initStatusLayout()
        mStatusLayoutManager?.also {
            // This lookup needs setContentView to have run, and initStatusLayout must come first
            // so the manager exists to supply the root.
            this.findViewById<LinearLayout>(SoundResources.Id.baseContainer).addView(it.getRootLayout())
        }

        // Passing true also reports nested child fragments to the callbacks.
        supportFragmentManager.registerFragmentLifecycleCallbacks(BaseFragmentLifecycleCallbacks(), true)

        val decorView = window.decorView
        decorView.viewTreeObserver.addOnGlobalFocusChangeListener { oldFocus, newFocus ->
            FileLogger.debug(TAG, "oldFocus : ${oldFocus?.javaClass?.name} " +
                    " newFocus : ${newFocus?.javaClass?.name}" )
            // Only the new focus is redirected; needShowGuideView still sees the original view.
            val finallyFocus = changeFocusToNewView(newFocus)

            if (needShowGuideView( oldFocus, newFocus) && doActionWhenFocusChanged(oldFocus, finallyFocus)){
                runOnUiThread {
                    mStatusLayoutManager?.getRootLayout()?.let { rootLayout ->
                        finallyFocus?.let {
                            FileLogger.debug(TAG, "finally view is $finallyFocus")
                            addGuideView(rootLayout as ViewGroup, finallyFocus)
                        }
                    }
                }
            }
        }
    }


    /**
     * By default it returns the view unchanged; an override can point the guide at a different
     * view, both here and in addGuideWhenScrollFinished.
     */
    open fun changeFocusToNewView(newFocus: View?): View? {
        FileLogger.debug(TAG, "parent changeFocusToNewView $newFocus")
        return  newFocus
    }

    open fun transferGuide(guideView: View, targetView: View) {
        val targetRect = Rect()
        targetView.getGlobalVisibleRect(targetRect)

        FileLogger.debug(TAG, "rect :" + targetRect)
        // Integer division happens before the float conversion; with a rect of left 100, right
        // 300, top 200 and bottom 260, offsetX is 300-50=250 and offsetY is 260-30=230.
        var offsetX =  (targetRect.right - (targetRect.right-targetRect.left)/4).toFloat()
        var offsetY = (targetRect.bottom  - (targetRect.bottom-targetRect.top)/2).toFloat() - 0
        // Point the hand downwards when it would run past the bottom of the screen
        if (targetRect.bottom+AutoSizeUtils.dp2px(this, 25f) > ScreenUtils.getScreenSize(this)[1]){
            (guideView as ImageView).setImageResource(SoundResources.Drawable.guide_hand_down)
            offsetY = (targetRect.top  + (targetRect.bottom-targetRect.top)/3).toFloat() - AutoSizeUtils.dp2px(this, 50f)
        }else{
            (guideView as ImageView).setImageResource(SoundResources.Drawable.guide_hand_up)
        }

        FileLogger.debug(TAG, "offsetX : $offsetX " + " offsetY $offsetY")
        guideView.translationX = offsetX
        guideView.translationY = offsetY
    }

    /**
     * Reuses an ImageView with guide_hand_id already in viewGroup and creates a 50dp square one
     * only when none exists, so repeated focus changes move one image. Making it visible undoes
     * hideGudieFocusView.
     */
    fun addGuideView(viewGroup: ViewGroup, targetView: View) {
        FileLogger.debug(TAG, "addGuideView $targetView")
        var imageView = viewGroup.findViewById<ImageView>(SoundResources.Id.guide_hand_id)
        if (imageView == null){
            imageView = ImageView(this)
            imageView?.id = SoundResources.Id.guide_hand_id
            imageView?.setImageResource(SoundResources.Drawable.guide_hand_up)
            val param = ViewGroup.LayoutParams(AutoSizeUtils.dp2px(this, 50f), AutoSizeUtils.dp2px(this, 50f))
            viewGroup.addView(imageView, param)
        }
        imageView?.visibility = View.VISIBLE
        transferGuide(imageView, targetView)
    }

    /**
     * Called from the retry listener built in initStatusLayout.
     */
    open fun onRetry() {}

    /**
     * Called from the network listener, after the guide has been hidden.
     */
    open fun onNetworkRetry() {}

    /**
     * Layout resource handed to the state-layout builder as the main content.
     */
    protected abstract fun getLayout(): Int

    protected open fun getLayoutView(): ViewGroup? {
        return null
    }

    override fun getLeftView(context: Context): View? {
        return null
    }

    override fun getTitle(context: Context): String? {
        return null
    }

    override fun getRightView(context: Context): View? {
        return null
    }

    override fun getMiddleView(context: Context): View? {
        return null
    }

    /**
     * The StatusLayoutListener built here forwards show and hide events back to onShowView and
     * onHideView.
     */
    open fun initStatusLayout() {
        mStatusLayoutManager = StateLayoutManager.newBuilder(this)
            .setLayout(getLayout())
            .setLayoutView(getLayoutView())
            .setLoadingLayout(SoundResources.Layout.library_layout_loading)
            .setNetworkErrorLayout(SoundResources.Layout.library_layout_network_error)
            .setErrorLayout(SoundResources.Layout.library_layout_error).
                    setErrorImageId(SoundResources.Id.errorImage)
            .setErrorTipsId(SoundResources.Id.errorTips)
            .setEmptyDataLayout(SoundResources.Layout.library_layout_empty_data).
                    setEmptyDataImageId(SoundResources.Id.emptyDataImage)
            .setEmptyDataTipsId(SoundResources.Id.emptyDataTips)
            .setOnShowHideViewListener(StatusLayoutListener(this))
            .setOnNetworkListener(object : OnNetworkListener {
                override fun onNetwork() {
                    hideGudieFocusView()
                    onNetworkRetry()
                }
            })
            .setOnRetryListener(object : OnRetryListener {
                override fun onRetry() {
                    this@BaseActivity.onRetry()
                }
            })
            .build()
    }

    /**
     * Hook that StatusLayoutListener calls whenever the manager shows a view.
     */
    open fun onShowView(view: View, id: Int){

    }

    open fun onHideView(view: View, id: Int){

    }

    private fun removeGuideView( group : ViewGroup){
        val guideView = group.findViewById<ImageView>(SoundResources.Id.guide_hand_id)
        guideView?.let {
            group.removeView(guideView)
        }
    }

    /**
     * Only state 0 is acted on; the stored item goes through changeFocusToNewView, like the focus
     * listener, but both gates are skipped.
     */
    fun addGuideWhenScrollFinished(state: Int) {
        if (state == 0){
            FileLogger.debug(TAG,
                "addGuideWhenScrollFinished $mStatusLayoutManager   rootLayout ${mStatusLayoutManager?.getRootLayout()}   newFocusRVItemView ${newFocusRVItemView}")
            mStatusLayoutManager?.getRootLayout()?.also { root ->
                if (root is ViewGroup) {
                    newFocusRVItemView?.let {
                        changeFocusToNewView(it)?.let {
                            addGuideView(root, it)
                        }
                    }
                }
            }
        }
    }

    /**
     * Places the guide on the given view directly, without changeFocusToNewView or the gates.
     */
    fun resetGuideFocusView(focus : View){
        FileLogger.debug(TAG, "resetGuideFocusView")
        mStatusLayoutManager?.getRootLayout()?.also { rootView ->
            if (rootView is ViewGroup) {
                addGuideView(rootView, focus)
            }
        }
    }

    /**
     * Only hides the image; the next addGuideView makes it visible again.
     */
    fun hideGudieFocusView(){
        FileLogger.debug(TAG, "hideGudieFocusView")
        val rootView = mStatusLayoutManager?.getRootLayout()
        val imageView = rootView?.findViewById<ImageView>(SoundResources.Id.guide_hand_id)
        imageView?.visibility = View.GONE
    }

    fun showGudieFocusView(){
        FileLogger.debug(TAG, "showGudieFocusView")
        val rootView = mStatusLayoutManager?.getRootLayout()
        val imageView = rootView?.findViewById<ImageView>(SoundResources.Id.guide_hand_id)
        imageView?.visibility = View.VISIBLE
    }

    fun showLoading() {
    }

    fun hideLoading() {
    }

    /**
     * Re-measures and redraws the manager's root layout, if one exists.
     */
    fun requestLayoutAll(){
        FileLogger.debug(
            TAG,
            "requestLayoutAll"
        )
        mStatusLayoutManager?.getRootLayout()?.requestLayout()
        mStatusLayoutManager?.getRootLayout()?.invalidate()
    }

    /**
     * True after onSaveInstanceState until the next onStart or onResume, so subclasses can tell
     * whether state has been saved.
     */
    protected var isStateSaved: Boolean = false

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        isStateSaved = true
    }

    override fun onResume() {
        super.onResume()
        isStateSaved = false
    }

    override fun onStart() {
        super.onStart()
        isStateSaved = false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * When the adapt info for this class is missing or not width-based, it converts the global
     * density, but only on the main thread; other threads get the resources unchanged.
     */
    override fun getResources(): Resources {
        val isBaseOnWidth = AutoSizeConfig.getInstance().getExternalAdaptManager()
            .getExternalAdaptInfoOfActivity(this.javaClass)?.isBaseOnWidth == true
        if (!isBaseOnWidth && Looper.myLooper() == Looper.getMainLooper()) {
            AutoSizeCompat.autoConvertDensityOfGlobal(super.getResources())
        }
        return super.getResources()
    }

    /**
     * Event carrying the flag that playBgMusic posts on the default EventBus.
     */
    class PlayMusic {
        var playMusicOrNot: Boolean = false
    }

    fun playBgMusic(playMusicOrNot: Boolean) {
        FileLogger.debug(TAG, "playBgMusic() called with: playMusicOrNot = [$playMusicOrNot]")
        val playMusic = PlayMusic()
        playMusic.playMusicOrNot = playMusicOrNot
        org.greenrobot.eventbus.EventBus.getDefault().post(playMusic)
    }

    companion object {
        const val TAG = "BaseActivity"
        const val TAG2 = "TouchKey"
        /**
         * Starts at 0f; density delegates to it, so both names read and write the same value.
         */
        var originDensity: Float = 0f

        /** The name SplashActivity keeps the first density under */
        var density: Float by this::originDensity
    }
}
