/*
 * Exercises two UI helpers under Robolectric. The first test presses a button wired with
 * setOnClickListenerWithEffect and checks three things: that the button scales up, that its click
 * sound plays, and that a quick second click is dropped. The second test shows a toast through
 * DisplayUtil and reads its text back from the toast's own layout.
 */
package com.ixtavan.ei.common.animation

import android.media.SoundPool
import android.os.Looper
import android.view.MotionEvent
import android.widget.Button
import android.widget.TextView
import com.ixtavan.ei.common.logging.ClickSoundPool
import com.ixtavan.ei.common.logging.DisplayUtil
import com.ixtavan.ei.common.res.R
import com.ixtavan.ei.common.res.SoundResources
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ViewClickTest {

    @Test
    fun clickWithEffectScalesPlaysTheSoundAndDropsADoubleClick() {
        val app = RuntimeEnvironment.getApplication()
        var clicks = 0
        val button = Button(app).apply { id = 7 }
        button.setOnClickListenerWithEffect { clicks++ }

        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        // The scale-up is animated, so the main looper's clock is advanced 200 ms before scaleX is
        // read; 1.1 is expected by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(1.1f, button.scaleX, 0.01f)

        // This is the SoundPool held by the ClickSoundPool singleton, reached by reflection; its
        // shadow records which resources were played.
        val pool = ReflectionHelpers.getField<SoundPool>(ClickSoundPool.getInstance(), "soundPool")
        button.performClick()
        // The two clicks come with no time between them, so the second counts as a double click
        // and the listener runs only once.
        button.performClick()
        assertEquals(1, clicks)
        assertTrue(shadowOf(pool).wasResourcePlayed(SoundResources.ClickSoundRes.click))
    }

    @Test
    fun toastShowsItsText() {
        DisplayUtil.showToast("保存成功")
        // The toast carries its own view, and its text is found in it by R.id.tv_prompt.
        assertEquals("保存成功", ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.tv_prompt)!!.text.toString())
    }
}
