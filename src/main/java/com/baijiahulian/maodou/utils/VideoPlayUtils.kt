/*
 * Builds a VidAuth source from a video id and play auth for the cn-beijing region. When automatic
 * switching is on in the global player config, it also asks for the auto definition.
 */
package com.baijiahulian.maodou.utils

import com.aliyun.player.alivcplayerexpand.constants.GlobalPlayerConfig
import com.aliyun.player.source.Definition
import com.aliyun.player.source.VidAuth

object VideoPlayUtils {

    fun getVidAuth(vid: String, playAuth: String): VidAuth? {
        val vidAuth = VidAuth()
        vidAuth.setVid(vid)
        vidAuth.setRegion("cn-beijing")
        vidAuth.setPlayAuth(playAuth)
        // Only DEFINITION_AUTO is added; when the switch is off, no definition list is set.
        if (GlobalPlayerConfig.PlayConfig.mAutoSwitchOpen) {
            val definitionList: MutableList<Definition> = ArrayList()
            definitionList.add(Definition.DEFINITION_AUTO)
            vidAuth.setDefinition(definitionList)
        }
        return vidAuth
    }
}
