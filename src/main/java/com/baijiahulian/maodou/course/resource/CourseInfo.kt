package com.baijiahulian.maodou.course.resource

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/**
 * One card of a course in course.json (a "course" of its courseInfoList): its id (the card's kind,
 * which picks its picture), its name, type and sessions. It goes through a Parcel as its
 * serialized form.
 */
data class CourseInfo(
        val courseId: Int = 0,
        val sessionName: String = "",
        val type: Int = 0,
        var sessions: List<Session> = ArrayList()
) : Parcelable, Serializable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeSerializable(this)

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CourseInfo> {
            override fun createFromParcel(parcel: Parcel) = parcel.readSerializable() as CourseInfo
            override fun newArray(size: Int) = arrayOfNulls<CourseInfo>(size)
        }
    }
}
