package com.baijiahulian.maodou.course.resource

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/**
 * What a session plays, from course.json: its video, resource zip and MV (resource uuids or
 * https addresses), its ids on the licence platforms, voices, picture and text. It goes through a
 * Parcel as its serialized form.
 */
data class SessionBody(
        val sessionVideoUrl: String = "",
        val sessionResourceUrl: String = "",
        val sessionMvUrl: String = "",
        val videoUrl: String = "",
        val isJump: Int = 0,
        val contentId: String = "",
        val programId: String = "",
        val seriesId: String = "",
        val firstVoiceUrl: String = "",
        val secondVoiceUrl: String = "",
        val imageUrl: String = "",
        val sessionTitle: String = "",
        val content: String = "",
        val pictographUrl: String = "",
        /** The page layouts of a video read-poem session along its main video */
        val layoutList: List<CourseLayout>? = null
) : Parcelable, Serializable {

    /** The session's text: its content */
    fun text() = content

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeSerializable(this)

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SessionBody> {
            override fun createFromParcel(parcel: Parcel) = parcel.readSerializable() as SessionBody
            override fun newArray(size: Int) = arrayOfNulls<SessionBody>(size)
        }
    }
}
