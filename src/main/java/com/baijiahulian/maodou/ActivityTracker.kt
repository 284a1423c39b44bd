package com.baijiahulian.maodou

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.ixtavan.ei.common.logging.FileLogger

/**
 * Logs each screen as it comes and goes.
 */
class ActivityTracker : Application.ActivityLifecycleCallbacks {

    private fun track(activity: Activity, state: String) = FileLogger.debug("ActivityTracker", "${activity.javaClass.simpleName} $state")

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = track(activity, "created")

    override fun onActivityStarted(activity: Activity) = track(activity, "started")

    override fun onActivityResumed(activity: Activity) = track(activity, "resumed")

    override fun onActivityPaused(activity: Activity) = track(activity, "paused")

    override fun onActivityStopped(activity: Activity) = track(activity, "stopped")

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) = track(activity, "destroyed")
}
