/*
 * Holds an icon and background image pair that Gson fills from JSON and that Android can pass
 * between components as a Parcelable.
 */
package com.zenmedex.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Branding(
	@SerializedName("icon")
	val icon: String? = null,
	@SerializedName("background-image")
	val backgroundImage: String? = null
) : Parcelable {
	/**
	 * Reads both strings in the order writeToParcel writes them, icon then backgroundImage;
	 * changing the order on one side only would swap the values.
	 */
	constructor(parcel: Parcel) : this(
		parcel.readString(),
		parcel.readString()
	)

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(icon)
		parcel.writeString(backgroundImage)
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<Branding> {
		override fun createFromParcel(parcel: Parcel): Branding {
			return Branding(parcel)
		}

		override fun newArray(size: Int): Array<Branding?> {
			return arrayOfNulls(size)
		}
	}
}
