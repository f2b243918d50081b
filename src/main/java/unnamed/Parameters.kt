package unnamed

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/** The secret of a card's one-time codes (Base32) and the number of digits each code has. */
data class Parameters(
    @SerializedName("secret") val secret: String = "",
    @SerializedName("digits") val digits: Int = 6
) : Parcelable {
    /**
     * Order matters: createFromParcel reads secret and then digits.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(secret)
        parcel.writeInt(digits)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Parameters> {
        /**
         * A null secret reads back as empty, the same as the default.
         */
        override fun createFromParcel(parcel: Parcel): Parameters = Parameters(parcel.readString() ?: "", parcel.readInt())

        override fun newArray(size: Int): Array<Parameters?> = arrayOfNulls(size)
    }
}
