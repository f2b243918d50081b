/*
 * Wraps the single Verification badge from a JSON tags object and lets it cross Parcels. It can
 * also go through Java serialization, under its fixed serialVersionUID.
 */
package com.zenmedex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Tags implements Serializable,Parcelable{
    private static final long serialVersionUID = 3727138760509480856L;

    public Tags() {
    }

    @SerializedName("verification")
@Expose
private Verification verification;

    protected Tags(Parcel in) {
        // readValue needs Verification's class loader to find its CREATOR. The cast holds because
        // writeToParcel stores only this one field.
        verification = (Verification) in.readValue(Verification.class.getClassLoader());
    }

    public static final Creator<Tags> CREATOR = new Creator<Tags>() {
        @Override
        public Tags createFromParcel(Parcel in) {
            return new Tags(in);
        }

        @Override
        public Tags[] newArray(int size) {
            return new Tags[size];
        }
    };

    public Verification getVerification() {
    return verification;
}

public void setVerification(Verification verification) {
this.verification = verification;
}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Because Verification is Parcelable, writeValue stores it as a Parcelable tagged with its
        // class name, and a null is written as a null marker.
        dest.writeValue(verification);
    }
}
