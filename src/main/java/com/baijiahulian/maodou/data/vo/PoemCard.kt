package com.baijiahulian.maodou.data.vo

import android.os.Parcel
import android.os.Parcelable

/**
 * A poem card. status: 0 not gained, 1 gained but not active, 2 active; type: 1 a card gained
 * as it is, 2 a card to activate; url is the card's image.
 */
class PoemCard(
    val status: Int = 0,
    val name: String = "",
    val type: Int = 0,
    val url: String = ""
) : Parcelable {

    constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readString() ?: "", parcel.readInt(), parcel.readString() ?: "")

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(status)
        parcel.writeString(name)
        parcel.writeInt(type)
        parcel.writeString(url)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<PoemCard> {
        override fun createFromParcel(parcel: Parcel) = PoemCard(parcel)
        override fun newArray(size: Int) = arrayOfNulls<PoemCard>(size)
    }
}
