/*
 * Carries the list of migrated region names that Gson reads from the "migrated-regions" JSON key,
 * and lets Android pass that list between components as a Parcelable. writeToParcel writes the
 * list as a string list, and the parcel constructor, reached through CREATOR, reads it back in the
 * same form. Equality and the hash depend only on that list.
 */
package app.regions

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class MigrationInfo2(

    @SerializedName("migrated-regions")
    @Expose
    val mMigrationRegions: List<String>?,

) : Parcelable {
    /**
     * A list written as null by writeStringList comes back as null from createStringArrayList, so
     * the nullable field survives the round trip.
     */
    constructor(parcel: Parcel) : this(
        parcel.createStringArrayList()
    ) {
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as MigrationInfo2

        if (mMigrationRegions != other.mMigrationRegions) return false

        return true
    }

    override fun hashCode(): Int {
        // A null list hashes to 0, which matches equals treating two null lists as equal.
        return mMigrationRegions?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "MigrationInfo(mMigrationRegions=$mMigrationRegions)"
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeStringList(mMigrationRegions)
    }

    companion object CREATOR : Parcelable.Creator<MigrationInfo2> {

        override fun createFromParcel(parcel: Parcel): MigrationInfo2 {
            return MigrationInfo2(parcel)
        }

        override fun newArray(size: Int): Array<MigrationInfo2?> {
            return arrayOfNulls(size)
        }
    }
}
