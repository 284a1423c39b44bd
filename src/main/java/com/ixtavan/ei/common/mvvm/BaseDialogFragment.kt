/*
 * Base for dialog fragments that own a view model and a disposable bag, can fill the screen, and
 * float a guide hand image over whichever view gains focus. onCreate picks the full-screen style.
 * onViewCreated applies the window settings, builds the view model and hooks focus changes, each
 * of which goes through addGuideView and then transferGuide to place the hand. Dismissal passes
 * the action code to a weakly held listener, and show and dismiss avoid failing after state is
 * saved.
 */
package com.ixtavan.ei.common.mvvm

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import com.ixtavan.ei.common.base.BaseActivity
import com.ixtavan.ei.common.library.R
import com.ixtavan.ei.common.logging.FileLogger
import com.ixtavan.ei.common.logging.GenericClassUtils
import com.ixtavan.ei.common.logging.LeakUtil
import com.growingio.android.sdk.autoburry.VdsAgent
import io.reactivex.disposables.CompositeDisposable
import java.lang.ref.WeakReference
import me.jessyan.autosize.utils.AutoSizeUtils
import me.jessyan.autosize.utils.ScreenUtils

abstract class BaseDialogFragment<VM : BaseViewModel>() : DialogFragment(){
    protected lateinit var mViewModel: VM
    protected var mDisposable = CompositeDisposable()


    override fun onCreate(savedInstanceState: Bundle?) {
        // The style must be set before super.onCreate so that the dialog is built with the
        // full-screen theme.
        if (needFullScreen()) {
            setStyle(STYLE_NORMAL, R.style.Custom_Dialog_FullScreen)
        }
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs once the dialog and its window exist; setFullScreen does nothing when either
        // is null.
        if (needFullScreen()) {
            setFullScreen()
        }
        dialog?.setCanceledOnTouchOutside(false)
        // mViewModel is assigned only after super.onViewCreated, so subclasses must not read it
        // earlier in the lifecycle.
        mViewModel = createViewModel()
        this.view?.apply {
            val observer = viewTreeObserver
            observer?.apply {
                // This fires for every focus move in this view tree; needShowGuideView filters the
                // moves, and a null new focus is skipped.
                addOnGlobalFocusChangeListener(object : ViewTreeObserver.OnGlobalFocusChangeListener {
                    override fun onGlobalFocusChanged(oldFocus: View?, newFocus: View?) {
                        if (needShowGuideView(oldFocus, newFocus) && newFocus != null) {
                            addGuideView(this@BaseDialogFragment.view as ViewGroup, newFocus)
                        }
                    }
                })
            }
        }
    }

    /**
     * 增加引导提示手
     */
    private fun addGuideView(group: ViewGroup, focusView: View) {
        // The lookup by id keeps one hand per dialog: the first call creates and adds it, and
        // later calls only move it.
        var imageView = group.findViewById<ImageView?>(R.id.dialog_guide_hand_id)
        if (imageView == null) {
            imageView = ImageView(requireContext())
            imageView.id = R.id.dialog_guide_hand_id
            imageView.setImageResource(R.drawable.guide_hand_up)
            val params = ViewGroup.LayoutParams(
                AutoSizeUtils.dp2px(requireContext(), 50.0f),
                AutoSizeUtils.dp2px(requireContext(), 50.0f)
            )
            group.addView(imageView, params)
            // Only when the hand is first created is the host BaseActivity told to hide its own
            // guide.
            var activity = requireActivity()
            if (activity is BaseActivity) {
                activity.hideGudieFocusView()
            }
        }
        transferGuide(imageView, focusView)
    }

    private fun transferGuide(imageView: View, focusView: View) {
        val rect = Rect()
        focusView.getGlobalVisibleRect(rect)
        var top = 0f
        var left = 0f
        FileLogger.debug("BaseActivity", "rect :" + rect)
        //引导手放在目标view竖直方向的中点、水平方向的3/4处，靠近屏幕底部时改为向下的手并放到view上方
        top = (rect.bottom - (rect.bottom - rect.top) / 2).toFloat()
        left = (rect.right - (rect.right - rect.left) / 4).toFloat()
        // The focused view's bottom plus 25dp is compared with the second value from
        // getScreenSize. In the downward case, the same rect gives top 200 + 60/3 - 50dp in
        // pixels, so the 50dp image sits above the view.
        if ((rect.bottom + AutoSizeUtils.dp2px(requireContext(), 25.0f)) > ScreenUtils.getScreenSize(requireContext()).get(1)) {
            (imageView as ImageView).setImageResource(R.drawable.guide_hand_down)
            top = (rect.top + (rect.bottom - rect.top) / 3 - AutoSizeUtils.dp2px(requireContext(), 50.0f)).toFloat()
        } else {
            (imageView as ImageView).setImageResource(R.drawable.guide_hand_up)
        }
        FileLogger.debug("BaseActivity", "offsetX : $left  offsetY $top")
        // Translation moves the image from wherever the group laid it out, because it was added
        // without a position of its own.
        imageView.translationX = left
        imageView.translationY = top
    }

    /**
     * Callers can use this to move the hand to a given view directly; it does nothing if the root
     * view is missing or is not a ViewGroup.
     */
    fun resetGuideFocusView(focus: View){
        FileLogger.debug("BaseDialogFragment","resetGuideFocusView")
        view?.let {
            if (it is ViewGroup){
                addGuideView(it,focus)
            }
        }
    }

    private fun createViewModel(): VM {
        // ViewModelProvider(this) scopes the instance to this fragment. getViewModelFactory is
        // called twice here, so it should return the same value each time.
        val type = GenericClassUtils.getGenericClass<VM>(this.javaClass)
        return if (getViewModelFactory() == null) {
            ViewModelProvider(this).get(type)
        } else {
            ViewModelProvider(this, getViewModelFactory()!!).get(type)
        }
    }

    private fun setFullScreen() {
        dialog?.window?.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * This is the result code passed to the dismiss listener; it stays -1 unless a subclass sets
     * it before dismissal.
     */
    protected var action = -1

    private var onDismissListener : WeakReference<DialogFragmentDismissListener>? = null

    /**
     * The listener is held weakly so the dialog does not keep it alive; a null argument leaves any
     * earlier listener in place.
     */
    public fun setOnDismissListener(listener: DialogFragmentDismissListener?) {
        if (listener != null)
            this.onDismissListener = WeakReference(listener)
    }


    open fun needFullScreen(): Boolean {
        return false
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // If the listener has already been garbage collected, the dismissal is reported to no one.
        if (onDismissListener != null && onDismissListener!!.get() != null) {
            onDismissListener!!.get()?.onDismiss(action, dialog)
        }
    }

    /**
     * Every dismiss is routed through dismissAllowingStateLoss, so dismissing after the host has
     * saved its state does not throw.
     */
    override fun dismiss() {
        dismissAllowingStateLoss()
    }

    open fun needShowGuideView(oldFocus: View?, newFocus: View?):Boolean{
        return true
    }
    open fun getViewModelFactory(): ViewModelProvider.Factory? {
        return null
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // When state is already saved, the show is dropped silently instead of letting the
        // fragment transaction fail.
        if (!manager.isStateSaved) {
            super.show(manager, tag)
            VdsAgent.showDialogFragment(this, manager, tag)
        }
    }

    override fun onDestroy() {
        // clear disposes the current subscriptions but leaves the bag usable for later additions.
        super.onDestroy()
        mDisposable?.clear()
        LeakUtil.fixSoftInputLeaks(requireActivity())
    }
}
