/*
 * Holds a speech-evaluation result that Gson maps from JSON keys named like each property, and
 * that can be passed around as Serializable.
 */
package com.baijiahulian.maodou.course.question.birdge

import com.ixtavan.lib.response.WordInfosItem
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class VoiceBackResultBean(

        /**
         * 是否识别出结果。
         */
        @SerializedName("isResulted")
        var isResulted :Boolean= false,

        @SerializedName("isLastResponse")
        val isLastResponse :Boolean= false,

        @SerializedName("wordInfos")
        val wordInfos :List<WordInfosItem> = mutableListOf(),

        // 语音评测的总体分数
        @SerializedName("overall")
        val overall :Int=0


        ):Serializable{
    override fun toString(): String {
        StringBuilder().apply {
            append("VoiceBackResultBean(isResulted=$isResulted")
            append(", isLastResponse=$isLastResponse")
            append(", wordInfos=$wordInfos)")
            // Inside apply the receiver is the builder, so this toString is the builder's own: it
            // returns the assembled text instead of recursing, and overall is not part of it.
            return  toString()
        }
    }
}
