/*
 * Holds one session of a course, filled by Gson from the SerializedName keys, and passes it
 * between Android components as a Parcelable. writeToParcel writes the question count, each
 * Question, and then the scalar fields and the SessionBody in a fixed order. SessionCreator reads
 * them back in exactly that order. courseId, gameStar and gameScore are declared outside the
 * constructor, so they are not parcelled. As body properties of a data class, they also take no
 * part in equals, hashCode, copy or the component functions.
 */
package com.baijiahulian.maodou.course.resource

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Session(
        @SerializedName("questionList")
        val questionList : MutableList<Question> = ArrayList(), //问题列表
        @SerializedName("sessionId")
        var sessionId : Int = 0, //小节ID
        @SerializedName("sessionOrder")
        val sessionOrder : Int = 0, //小节顺序
        @SerializedName("sessionType")
        var sessionType : Int = 0,
        @SerializedName("sessionTypeName")
        val sessionTypeName : String = "",
        @SerializedName("sessionBody")
        val sessionBody : SessionBody = SessionBody(),
        @SerializedName("opusid")
        var opusId : Int = 0, //作品ID
        @SerializedName("sessionStyle")
        var sessionStyle : Int = 0, //1: questions enter from top and bottom, 3: with the session's theme
) : Parcelable , Serializable {

    class SessionCreator : Parcelable.Creator<Session> {

        override fun createFromParcel(parcel : Parcel) = parcel.readSession()

        override fun newArray(size : Int) = arrayOfNulls<Session>(size)

        /**
         * Reads must follow the exact order writeToParcel writes: question count, each Question,
         * sessionId, sessionOrder, sessionType, sessionTypeName, sessionBody, opusId, sessionStyle.
         */
        private fun Parcel.readSession() : Session {
            val listQuestion = ArrayList<Question>()
            // This is the count prefix from writeToParcel: a count of 2 reads two Questions, and 0
            // reads none.
            var limit = readInt()
            while (limit != 0) {
                listQuestion.add(Question.CREATOR.createFromParcel(this))
                limit--
            }
            return Session(listQuestion, readInt(), readInt(), readInt(), readString()!!, SessionBody.CREATOR.createFromParcel(this), readInt(), readInt())
        }
    }

    companion object {
        @JvmField
        val CREATOR : Parcelable.Creator<Session> = SessionCreator()
    }

    override fun toString() : String {
        return "Session(questionList=$questionList, sessionId=$sessionId, sessionOrder=$sessionOrder, sessionType=$sessionType, sessionTypeName='$sessionTypeName', sessionBody=$sessionBody, opusId=$opusId)"
    }

    /** The course this session belongs to, and the stars and score its game page gave (ExitGameEvent) */
    var courseId : Int = 0
    var gameStar : Int = 0
    var gameScore : Int = 0

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents() = 0

    override fun writeToParcel(dest : Parcel, flags : Int) {
        with(dest) {
            writeInt(questionList.size)
            questionList.forEach {
                it.writeToParcel(this, 0)
            }
            writeInt(sessionId)
            writeInt(sessionOrder)
            writeInt(sessionType)
            writeString(sessionTypeName)
            sessionBody.writeToParcel(this, 0)
            writeInt(opusId)
            writeInt(sessionStyle)
        }
    }
}
