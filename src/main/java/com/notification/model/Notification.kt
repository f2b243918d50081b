/*
 * Carries one notification as Gson reads it, with every field a nullable string, and lets it pass
 * between Android components as a Parcelable. A Parcel stores values without names, so
 * writeToParcel and the Parcel constructor must handle the twelve fields in the same order.
 * CREATOR is what Android calls to rebuild an instance or an array of them.
 */
package com.notification.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Notification() : Parcelable {
    @SerializedName("id")
    @Expose
    var id: String? = null

    @SerializedName("title")
    @Expose
    var title: String? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("full-message")
    @Expose
    var fullMessage: String? = null

    @SerializedName("view-url-option")
    @Expose
    var viewUrlOption: String? = null

    @SerializedName("redirect-url")
    @Expose
    var redirectUrl: String? = null

    @SerializedName("sent-at")
    @Expose
    var sentAt: String? = null

    @SerializedName("read")
    @Expose
    var read: String? = null

    @SerializedName("read-at")
    @Expose
    var readAt: String? = null

    @SerializedName("media")
    @Expose
    var media: String? = null

    /**
     * Filled from the JSON key exactly as spelled in the annotation, which differs from the
     * property name.
     */
    @SerializedName("deviice")
    @Expose
    var device: String? = null

    @SerializedName("message-category")
    @Expose
    var messageCategory: String? = null

    /**
     * Reads the strings back in the order writeToParcel wrote them; a new field must go at the
     * same position in both methods, or each later field would take its neighbour's value.
     */
    protected constructor(`in`: Parcel) : this() {
        id = `in`.readString()
        title = `in`.readString()
        message = `in`.readString()
        fullMessage = `in`.readString()
        viewUrlOption = `in`.readString()
        redirectUrl = `in`.readString()
        sentAt = `in`.readString()
        read = `in`.readString()
        readAt = `in`.readString()
        media = `in`.readString()
        device = `in`.readString()
        messageCategory = `in`.readString()
    }

    /**
     * Zero, since no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(title)
        dest.writeString(message)
        dest.writeString(fullMessage)
        dest.writeString(viewUrlOption)
        dest.writeString(redirectUrl)
        dest.writeString(sentAt)
        dest.writeString(read)
        dest.writeString(readAt)
        dest.writeString(media)
        dest.writeString(device)
        dest.writeString(messageCategory)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Notification> = object : Parcelable.Creator<Notification> {
            override fun createFromParcel(`in`: Parcel): Notification {
                return Notification(`in`)
            }

            // Returns an array of nulls of the requested size for Android to fill.
            override fun newArray(size: Int): Array<Notification?> {
                return arrayOfNulls(size)
            }
        }
    }
}
