package com.ixtavan.ei.common.base

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.ixtavan.ei.common.logging.FileLogger

/**
 * Logs when each fragment of an activity comes to the front and leaves it.
 */
class BaseFragmentLifecycleCallbacks : FragmentManager.FragmentLifecycleCallbacks() {

    override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
        FileLogger.debug("FragmentLifecycle", "resumed ${f.javaClass.simpleName}")
    }

    override fun onFragmentPaused(fm: FragmentManager, f: Fragment) {
        FileLogger.debug("FragmentLifecycle", "paused ${f.javaClass.simpleName}")
    }
}
