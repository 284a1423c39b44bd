/*
 * Wires the home screen's entrance views, found once in the given root view, to their actions. Two
 * entrances open other screens by route path, the back view finishes the host activity, and the
 * custom-course entrance shows a dialog. The dialog's data comes from the last HomeInfo passed to
 * setHomeInfo; until then an empty default HomeInfo is used. All setup runs in the constructor, so
 * the root view must already hold the listed ids.
 */
package com.baijiahulian.maodou.home2

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.airbnb.lottie.LottieAnimationView
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.animation.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.logging.FileLogger
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.baijiahulian.maodou.data.vo.HomeInfo
import com.baijiahulian.tvmaodou.R
import java.io.Serializable

class HomeEntranceManager(
    private val mActivity: FragmentActivity,
    private val rootView: View
) {

    private lateinit var courseInformationCl: RelativeLayout
    /**
     * Nullable, unlike the other views, so its click listener is attached only when the layout
     * holds this id.
     */
    private var customCourseRelativeLayout: RelativeLayout? = null
    private lateinit var homeBuyImmediatelyImage: ImageView
    private lateinit var homeBuyImmediatelyName: TextView
    private lateinit var pictureTv: TextView

    private lateinit var pictureLottie: LottieAnimationView
    private lateinit var poemCardTv: TextView
    private lateinit var btnPoemCard: ImageView

    // 首页返回按钮
    private lateinit var homeBack: View

    /**
     * Exposes the same dialog action so other views can reuse it; it is assigned in initListener.
     */
    var courseCustomViewClickListener: View.OnClickListener? = null

    /**
     * Replaced wholesale by setHomeInfo; the dialog reads it at click time, so a later update
     * takes effect without re-binding listeners.
     */
    private var homeInfo: HomeInfo = HomeInfo()

    /**
     * initView must run before initListener: the listeners touch lateinit views, which would throw
     * UninitializedPropertyAccessException if still unassigned.
     */
    init {
        initView()
        initListener()
        initData()
    }

    private fun initView() {
        courseInformationCl = rootView.findViewById(R.id.courseInformationCl)
        customCourseRelativeLayout = rootView.findViewById(R.id.customCourseRelativeLayout)
        homeBuyImmediatelyName = rootView.findViewById(R.id.homeBuyImmediatelyName)
        homeBuyImmediatelyImage = rootView.findViewById(R.id.homeBuyImmediatelyImage)
        homeBack=rootView.findViewById(R.id.homeBack)
        pictureTv = rootView.findViewById(R.id.pictureTv)
        pictureLottie = rootView.findViewById(R.id.pictureLottie)
        poemCardTv = rootView.findViewById(R.id.poemCardTv)
        btnPoemCard = rootView.findViewById(R.id.btnPoemCard)
    }

    private fun finishActivity() {
        mActivity.finish()
    }

    private fun initListener() {
        customCourseRelativeLayout?.setOnClickListenerWithoutEffect {
            showCourseCustomDialog()
        }

        courseCustomViewClickListener = View.OnClickListener { showCourseCustomDialog() }

        // The course information entrance opens the course introduction.
        courseInformationCl.setOnClickListenerWithoutEffect {
            ARouter.getInstance().build("/introduction/CourseInfoActivity").navigation(mActivity)
        }

        // The poem-card entrance opens the card screen.
        btnPoemCard.setOnClickListenerWithoutEffect {
            ARouter.getInstance().build("/card/CardActivity").navigation(mActivity)
        }

        homeBack.setOnClickListenerWithoutEffect {
            finishActivity()
        }
    }

    private fun initData() {

    }

    /** The home screen's entrances as the server gives them */
    fun setHomeInfo(info: HomeInfo) {
        homeInfo = info
    }

    /**
     * Passes customizeBean to the routed dialog as a Serializable extra; when it is null, as with
     * the default HomeInfo, only a debug line is logged and nothing is shown.
     */
    private fun showCourseCustomDialog() {
        if (homeInfo.customizeBean != null) {
            val dialog = ARouter.getInstance().build("/dialog/CourseCustomDialogFragment")
                .withSerializable("list_customizeBean", homeInfo.customizeBean as Serializable)
                .navigation(mActivity) as BaseDialogFragment<*>
            dialog.show(mActivity.supportFragmentManager, "CourseCustomPreDialogFragment")
        } else {
            FileLogger.debug("HomeLeftEntranceManager", "内容定制弹窗资源为空")
        }
    }
}
