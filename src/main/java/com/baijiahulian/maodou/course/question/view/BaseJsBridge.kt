/*
 * Exposes methods that JavaScript in a WebView can call once an instance is registered as a
 * JavaScript interface. Each method logs its call through FileLogger, and the audio methods pass
 * playback requests to AudioPlayer.
 */
package com.baijiahulian.maodou.course.question.view

import android.webkit.JavascriptInterface
import com.ixtavan.ei.common.logging.FileLogger
import com.baijiahulian.maodou.utils.AudioPlayer
import org.json.JSONObject

open class BaseJsBridge {

    companion object {
        const val TAG = "BaseJsBridge"
    }

    @JavascriptInterface
    fun logNative(data: String) {
        FileLogger.debug(TAG, "logNative is called data:$data")
    }

    @JavascriptInterface
    fun destroyAudio(){
        FileLogger.debug(TAG, "destroyAudio is called")
        AudioPlayer.stop()
    }

    /**
     * 播放音频
     */
    @JavascriptInterface
    fun playAudio(data: String) {
        FileLogger.debug(TAG, "playAudio is called data:$data")
        // Malformed JSON makes the JSONObject constructor throw. A missing voiceUrl makes
        // optString return an empty string, and then nothing plays.
        val jsonObject = JSONObject(data)
        val musicUrl = jsonObject.optString("voiceUrl")
        if (data.isNotEmpty() && musicUrl?.isNotEmpty() == true)
            AudioPlayer.play(musicUrl, 2)
    }
}
