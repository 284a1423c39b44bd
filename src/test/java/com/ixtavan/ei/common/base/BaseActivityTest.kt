/*
 * Checks BaseMvvmActivity's status layout manager through the small StatesActivity screen. The
 * test switches the manager between content, loading, network error, error and empty states and
 * checks which views are shown each time. It also checks that the retry views call back
 * onNetworkRetry or onRetry. The states exclude each other: showing one clears the flag of the one
 * before. A second test checks that a guide hand image follows the focused view until
 * hideGudieFocusView hides it.
 */
package com.ixtavan.ei.common.base

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import com.ixtavan.ei.common.mvvm.BaseMvvmActivity
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.common.res.SoundResources
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testutil.idleUntil

@RunWith(RobolectricTestRunner::class)
class BaseActivityTest {

    /** A screen built on the framework: two buttons as its content */
    class StatesActivity : BaseMvvmActivity<BaseViewModel>() {
        /**
         * Counts onRetry calls, which come from both the error view and the empty-data view.
         */
        var retries = 0
        /**
         * Counts onNetworkRetry calls, which come from the network error's reload view.
         */
        var networkRetries = 0
        lateinit var first: Button
        lateinit var second: Button

        /**
         * The content comes from getLayoutView below; this returns 0.
         */
        override fun getLayout() = 0

        override fun getLayoutView(): ViewGroup = LinearLayout(this).apply {
            // Both buttons are focusable so the guide-hand test can move focus onto second.
            first = Button(this@StatesActivity).apply { text = "first"; isFocusable = true }
            addView(first)
            second = Button(this@StatesActivity).apply { text = "second"; isFocusable = true }
            addView(second)
        }

        override fun onRetry() { retries++ }

        override fun onNetworkRetry() { networkRetries++ }

        /**
         * Exposes the framework's mStatusLayoutManager; the !! fails the test if setup has not
         * created it.
         */
        fun states() = mStatusLayoutManager!!
    }

    @Test
    fun screenSwitchesItsStatesAndRetriesCallBack() {
        val activity = Robolectric.buildActivity(StatesActivity::class.java).setup().get()
        val states = activity.states()
        val root = states.getRootLayout() as ViewGroup
        // The manager's root layout sits directly inside the activity's baseContainer view.
        assertEquals(root.parent, activity.findViewById(SoundResources.Id.baseContainer))
        assertTrue(activity.first.isShown)

        states.showLoading()
        assertTrue(states.isLoading())
        // Loading hides the content, so first is no longer shown.
        assertFalse(activity.first.isShown)

        states.showNetworkError()
        assertTrue(states.isNetworkErrorShowing())
        assertFalse(states.isLoading())
        val reload = root.findViewById<View>(SoundResources.Id.netWorkReload)!!
        // Waits until the reload view has taken focus before clicking it.
        idleUntil { reload.isFocused }
        reload.performClick()
        assertEquals(1, activity.networkRetries)

        states.showError()
        assertFalse(states.isNetworkErrorShowing())
        // The click is sent to the tip text's parent, which is what calls onRetry.
        root.findViewById<View>(SoundResources.Id.errorTips)!!.let { (it.parent as View).performClick() }
        assertEquals(1, activity.retries)

        Thread.sleep(600) // a second click within 500 ms counts as a double click
        states.showEmptyData()
        assertTrue(root.findViewById<View>(SoundResources.Id.emptyDataTips)!!.isShown)
        (root.findViewById<View>(SoundResources.Id.emptyDataTips)!!.parent as View).performClick()
        // Empty data also retries through onRetry, which brings the count to two.
        assertEquals(2, activity.retries)

        states.showContent()
        assertTrue(activity.first.isShown)
        assertFalse(root.findViewById<View>(SoundResources.Id.emptyDataTips)!!.isShown)
    }

    @Test
    fun guideHandFollowsFocus() {
        val activity = Robolectric.buildActivity(StatesActivity::class.java).setup().get()
        // Idling first lets layout give the buttons their sizes and screen positions before focus
        // moves.
        shadowOf(Looper.getMainLooper()).idle()
        activity.second.requestFocus()
        // The hand image lives inside the status manager's root layout, not in the content.
        val hand = activity.states().getRootLayout().findViewById<ImageView>(SoundResources.Id.guide_hand_id)
        assertNotNull(hand)
        assertTrue(hand.isShown)
        val target = IntArray(2).also { activity.second.getLocationOnScreen(it) }
        // A quarter of the width in from the target's right edge, at its middle
        assertEquals((target[0] + activity.second.width * 3 / 4).toFloat(), hand.translationX, 1f)
        // Vertically the hand sits at the target's top plus half its height: a button at y = 100
        // with height 48 puts it at 124.
        assertEquals((target[1] + activity.second.height / 2).toFloat(), hand.translationY, 1f)

        // Hiding takes the hand off screen, so isShown turns false.
        activity.hideGudieFocusView()
        assertFalse(hand.isShown)
    }
}
