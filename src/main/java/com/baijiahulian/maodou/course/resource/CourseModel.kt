/*
 * Holds one course id and its CourseInfo list, filled by Gson through the SerializedName keys and
 * passed between components as a Parcelable. writeToParcel emits the id, the list size and then
 * each CourseInfo. The CREATOR reads the same fields back in that same order.
 */
package com.baijiahulian.maodou.course.resource

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CourseModel(@SerializedName("courseId") val courseId: Int = 0,
                       @SerializedName("courseInfoList") var courseInfoList: MutableList<CourseInfo> = ArrayList()) : Parcelable, Serializable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(courseId)
        // The size is written first so the reader knows how many CourseInfo records follow.
        parcel.writeInt(courseInfoList.size)
        courseInfoList.forEach {
            it.writeToParcel(parcel,0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CourseModel> {
            override fun createFromParcel(parcel: Parcel): CourseModel {
                return readFromParcel(parcel)
            }

            override fun newArray(size: Int): Array<CourseModel?> {
                return createArray(size)
            }

            fun readFromParcel(parcel: Parcel): CourseModel {
                val courseId: Int = parcel.readInt()
                val len = parcel.readInt()
                val courseList = ArrayList<CourseInfo>(len)
                // Runs len times, e.g. len 3 gives i = 3, 2, 1; each record is read in the order
                // it was written.
                for (i in len downTo 1) {
                    courseList.add(CourseInfo.CREATOR.createFromParcel(parcel))
                }
                return CourseModel(courseId, courseList)
            }

            fun createArray(size: Int): Array<CourseModel?> {
                return arrayOfNulls(size)
            }
        }
    }
}
