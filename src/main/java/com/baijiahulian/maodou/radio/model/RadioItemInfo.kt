package com.baijiahulian.maodou.radio.model

import java.io.Serializable

/**
 * An item of a radio list: its audio (url, or newTvUrl on the NewTV platform), title and pictures;
 * freeType 1 plays without the radio right. type -1 marks the list's trailing "continue" cell.
 */
class RadioItemInfo : Serializable {
    var id: Int = -1
    var type: Int = 0
    var title: String = ""
    var imageUrl: String = ""
    var coverUrl: String = ""
    var url: String = ""
    var newTvUrl: String = ""
    var freeType: Int = 0
    var albumId: String = ""
    var programId: String = ""
    var duration: Long = 0

    override fun toString() = "RadioItemInfo(id=$id, title=$title, freeType=$freeType)"
}
