package testutil

import android.app.Activity
import android.content.Intent
import android.os.Looper
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [condition] holds, for up to 10 s of real time (work arrives from other threads) */
fun idleUntil(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (!condition() && System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/**
 * Runs the main looper with its clock moving on in 50 ms steps, so that animations play (an endless
 * one keeps [idleUntil]'s idle from returning), until [condition] holds, for up to 20 s of app time
 */
fun playUntil(condition: () -> Boolean) {
    repeat(400) {
        if (condition()) return
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
        Thread.sleep(5)
    }
}

/** What [from] starts next, played on ([playUntil]) until it starts something */
fun started(from: Activity): Intent {
    var started: Intent? = null
    playUntil { shadowOf(from).nextStartedActivity?.also { started = it } != null }
    return started!!
}

/** What [from] starts next ([started]), which must be a [type] */
fun <T : Activity> next(from: Activity, type: Class<T>): Intent =
    started(from).also { assertEquals(type.name, it.component!!.className) }

/** The [type] that [from] starts next, opened */
fun <T : Activity> open(from: Activity, type: Class<T>): T = Robolectric.buildActivity(type, next(from, type)).setup().get()
