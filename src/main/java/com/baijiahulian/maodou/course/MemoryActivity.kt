/*
 * Hosts the memory course screen on the shared course-data view model and finishes when an
 * ExitGameEvent arrives. It is registered with the default EventBus from onCreate until onDestroy,
 * so only that span receives events.
 */
package com.baijiahulian.maodou.course

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.ixtavan.ei.eventbus.ExitGameEvent
import com.ixtavan.ei.common.logging.FileLogger
import com.ixtavan.ei.common.mvvm.BaseMvvmActivity
import com.baijiahulian.maodou.course.question.action.WebViewBridgeListener
import com.baijiahulian.maodou.course.resource.CourseInfo
import com.baijiahulian.maodou.course.resource.Question
import com.baijiahulian.maodou.course.resource.Session
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import com.baijiahulian.maodou.viewmodel.CourseDataViewModel
import com.baijiahulian.tvmaodou.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class MemoryActivity : BaseMvvmActivity<CourseDataViewModel>(), WebViewBridgeListener {

  companion object {
    private const val TAG = "MemoryActivity"
  }

  var courseInfo = CourseInfo()
  private var currentSession = Session()
  private var currentQuestion = Question()

  override fun getViewModelFactory(): ViewModelProvider.Factory {
    return ViewModelFactoryHolder.getFactory()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    FileLogger.debug(TAG, "onCreate is called")
    // Without the matching unregister in onDestroy, the default bus would keep a reference to the
    // destroyed activity and keep delivering events to it.
    EventBus.getDefault().register(this)
  }

  override fun onDestroy() {
    super.onDestroy()
    EventBus.getDefault().unregister(this)
  }

  @Subscribe
  fun onExitGameEvent(event: ExitGameEvent) {
    FileLogger.debug(TAG, "onExitGameEvent is called")
    runOnUiThread {
      finish()
    }
  }


  override fun getLayout(): Int {
    return R.layout.activity_memory_layout
  }

  override fun heartBeat(isHearting: Boolean) {

  }

}
