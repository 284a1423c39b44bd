/*
 * Display helpers used across the app: toasts shown through CustomToast, dp-to-pixel conversion,
 * colour lookup and a per-channel lookup in a bundled config asset. The DisplayUtil object only
 * forwards to the top-level functions. Every toast ends in showToast(content, gravity), which
 * ignores empty text and, when called off the main looper, creates the toast in a runnable posted
 * to AppConfig's handler.
 */
package com.ixtavan.ei.common.logging

import android.content.res.Resources
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import androidx.core.content.ContextCompat
import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.ei.common.widget.CustomToast
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

/**
 * The object form most callers use: a centred toast, by text or string id.
 */
object DisplayUtil {
    fun showToast(content: String) = showToast(content, Gravity.CENTER)

    fun showToastById(strId: Int) = showToast(AppConfig.getApplication().getString(strId))

    fun dp2px(dpValue: Float) = com.ixtavan.ei.common.logging.dp2px(dpValue)

    fun findChannelConfig(channel: String) = getCaseNumber(channel)
}

fun colorOf(resId: Int): Int {
    return ContextCompat.getColor(AppConfig.getApplication(), resId)
}

fun dp2px(dpValue: Float): Int {
    // System resources carry the device metrics, not the application's, so density changes applied
    // to the app's own resources do not alter this result.
    val resources: Resources = Resources.getSystem()
    val scale: kotlin.Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, resources.displayMetrics);
    // Truncates rather than rounds: 10 dp at density 2.75 gives 27.5, returned as 27.
    return (scale).toInt()
}

fun showToastOnTop(strId: Int) {
    val app = AppConfig.getApplication()
    val str = app.getString(strId)
    showToast(str, Gravity.TOP)
}

fun showToastOnTop(content: String) {
    showToast(content, Gravity.TOP)
}

fun showToast(content: String, gravity: Int) {
    if (content.isEmpty()) {
        return
    }
    if (Looper.myLooper() == Looper.getMainLooper()) {
        CustomToast(
            AppConfig.getApplication(),
            content,
            gravity = gravity
        ).show()
    } else {
        AppConfig.getHandler().post {
            CustomToast(
                AppConfig.getApplication(),
                content,
                gravity = gravity
            ).show()
        }
    }
}

/**
 * Reads the asset file named config line by line and splits each line on commas. It returns the
 * whole split, key included, for the first line whose first field equals channel; line a,1,2 with
 * channel a gives [a, 1, 2]. No match or an IOException gives an empty list.
 */
fun getCaseNumber(channel: String): List<String> {
    try {
        val open: InputStream = AppConfig.getApplication().assets.open("config")
        val inputStreamReader: InputStreamReader
        inputStreamReader = InputStreamReader(open)
        val bufferedReader: BufferedReader
        bufferedReader = BufferedReader(inputStreamReader)
        try {
        while (true) {
            val read: String = bufferedReader.readLine() ?: break
            val split = read.split(",")
            if (split.isEmpty()) {
                return emptyList()
            }
            if (channel == split[0]) {
                return split
            }
        }
        } finally {
            bufferedReader.close()
            inputStreamReader.close()
            open.close()
        }
    } catch (e: IOException) {
        e.printStackTrace()
    }
    return emptyList()
}
