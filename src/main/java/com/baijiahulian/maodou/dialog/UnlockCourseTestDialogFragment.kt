/*
 * Shows a full-screen promotional dialog for a trial course, driven by a CanBuy object passed in
 * the fragment arguments. Once the view exists, initView wires the close button and the background
 * image. Then initData, after the activity is created, reads the arguments, reports the popup,
 * starts a Glide load of the background image and may play a voice clip. The close button starts
 * hidden and is only made visible from the Glide callbacks. A click on the image reports the click
 * and either opens the link in a web view or, when there is no link, just dismisses.
 */
package com.baijiahulian.maodou.dialog

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.animation.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.logging.FileLogger
import com.ixtavan.ei.common.logging.NetWorkUtil
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.baijiahulian.maodou.R.id as ResourceIds
import com.baijiahulian.maodou.common.ReportConstants
import com.baijiahulian.maodou.data.vo.CanBuy
import com.baijiahulian.maodou.utils.AudioPlayer
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import com.baijiahulian.maodou.viewmodel.LoginViewModel
import com.baijiahulian.tvmaodou.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition

/**
 * @Description 体验课弹窗
 */
class UnlockCourseTestDialogFragment : BaseDialogFragment<LoginViewModel>() {

    /**
     * Keeps -1 only when there are no arguments; if a bundle exists without the key, Bundle.getInt
     * yields 0. The value is only logged.
     */
    private var paramFromType = -1
    /**
     * Replaced in initData when the arguments hold a CanBuy under can_buy_bean; otherwise this
     * default instance feeds the reports, image, audio and link.
     */
    private var canBuyModel: CanBuy = CanBuy()

    companion object {
        const val TAG = "UnlockCourseTestDialogFragment"
        // initData reads the bean with the same literal string, so the two must stay equal.
        const val CAN_BUY_BEAN = "can_buy_bean"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return LayoutInflater.from(context)
            .inflate(R.layout.fragment_unlock_layout, container, false)
    }

    override fun getViewModelFactory(): ViewModelProvider.Factory? {
        return ViewModelFactoryHolder.getFactory()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        ReportConstants.report("exper_course_popup")
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onViewCreated, so requireView succeeds and initView's listeners are already
        // attached when the image starts loading.
        initData()
    }

    private fun initData() {
        arguments?.let {
            paramFromType = it.getInt("arg_param_from_type")
        }
        FileLogger.debug(TAG, "paramFromType:$paramFromType")
        arguments?.getSerializable("can_buy_bean")?.let {
            // An unchecked cast: a different Serializable stored under this key throws
            // ClassCastException.
            canBuyModel = it as CanBuy
        }
        FileLogger.debug(TAG, "canBuyModel:$canBuyModel")
        val map = HashMap<String, Any?>()
        map["entrance_mode"] = canBuyModel.entranceMode
        ReportConstants.report(
            "pop_up_window",
            ReportConstants.toParams(map)
        )
        val closeImgBtn = requireView().findViewById<ImageView>(ResourceIds.closeImgBtn)
        // Hidden so the dialog cannot be closed by this button until the image load reports back
        // below.
        closeImgBtn.visibility = View.GONE

        if (!TextUtils.isEmpty(canBuyModel.imageUrl)) {
            Glide.with(requireActivity())
                .asBitmap()
                .load(canBuyModel.imageUrl)
                .into(object : CustomViewTarget<ImageView, Bitmap>(requireView().findViewById(ResourceIds.unlockBgimg)) {
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        // The fragment view may already be gone when Glide calls back, so each
                        // lookup goes through the nullable view.
                        this@UnlockCourseTestDialogFragment.view?.findViewById<ImageView>(ResourceIds.closeImgBtn)?.visibility = View.VISIBLE
                    }

                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        // The success event is reported only here, so it counts popups whose image
                        // actually arrived.
                        ReportConstants.report("exper_course_popup_success")
                        this@UnlockCourseTestDialogFragment.view?.findViewById<ImageView>(ResourceIds.unlockBgimg)?.setImageBitmap(resource)
                        this@UnlockCourseTestDialogFragment.view?.findViewById<ImageView>(ResourceIds.closeImgBtn)?.visibility = View.VISIBLE
                    }

                    override fun onResourceCleared(placeholder: Drawable?) {
                        this@UnlockCourseTestDialogFragment.view?.findViewById<ImageView>(ResourceIds.closeImgBtn)?.visibility = View.VISIBLE
                    }
                })
        }
        FileLogger.debug(TAG, "voiceUrl:${canBuyModel.voiceUrl}")
        // Audio plays only with a network connection and a non-empty URL; the let repeats the null
        // check so the mutable property can be passed as a non-null String.
        if (NetWorkUtil.isConnected() && !TextUtils.isEmpty(canBuyModel.voiceUrl)) {
            canBuyModel.voiceUrl?.let {
                AudioPlayer.play(it, 2)
            }
        }
    }

    private fun initView() {
        requireView().findViewById<ImageView>(ResourceIds.closeImgBtn).setOnClickListenerWithEffect {
            dismiss()
        }
        // Both the report and the navigation use the current canBuyModel, which initData has set
        // by the time the user can click.
        requireView().findViewById<ImageView>(ResourceIds.unlockBgimg).setOnClickListenerWithoutEffect {
            val map = HashMap<String, Any?>()
            map["entrance_mode"] = canBuyModel.entranceMode
            ReportConstants.report(
                "click_pop_up_window",
                ReportConstants.toParams(map)
            )
            goToWebView()
        }
    }

    private fun goToWebView() {
        val url = canBuyModel.linkUrl
        // A null or empty link turns the image click into a plain close.
        if (TextUtils.isEmpty(url)) {
            FileLogger.debug(TAG, "后端下发url为空，点击直接关闭弹窗")
            dismiss()
            return
        }
        FileLogger.debug(TAG, "linkUrl:$url")
        ARouter.getInstance()
            .build("/ui/verticalscreenwebview")
            .withString("url", url)
            .navigation(requireContext())
        // Dismissed after navigation starts so the dialog does not remain when the user returns
        // from the web page.
        dismiss()
    }

    override fun needFullScreen(): Boolean {
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
