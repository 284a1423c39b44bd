package com.baijiahulian.maodou.radio.manager

import android.content.Context
import com.baijiahulian.maodou.MainApplication

/**
 * What the poem radio keeps between plays: the play mode (0 list, 1 single, 2 random) and the id of
 * the item last played, saved in preferences; and the playing item's position in memory.
 */
class RadioManager private constructor() {

    private val preferences by lazy { MainApplication.instance.getSharedPreferences("maodou_radio", Context.MODE_PRIVATE) }
    private var currentPoemCount = 0L

    fun getPlayMode() = preferences.getInt("play_mode", 0)

    fun setPlayMode(mode: Int) = preferences.edit().putInt("play_mode", mode).apply()

    fun getCurrentPlayId() = preferences.getInt("current_play_id", -1)

    fun setCurrentPlayId(id: Int) = preferences.edit().putInt("current_play_id", id).apply()

    fun setCurrentPoemCount(count: Long) {
        currentPoemCount = count
    }

    companion object {
        val instance by lazy { RadioManager() }

        @JvmName("kotlinInstance")
        fun getInstance() = instance
    }
}
