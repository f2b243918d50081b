/*
 * Holds a verification badge's label, label colour and icon as strings from JSON, and moves them
 * through Parcels or Java serialization. Parcel reads and writes both use the order icon, label,
 * labelColor. That order differs from the order the fields are declared in, but it is the same on
 * both sides.
 */
package com.zenmedex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Verification implements Serializable, Parcelable {
    private static final long serialVersionUID = 4557525340012754271L;

    public Verification() {
    }

    @SerializedName("label")
@Expose
private String label;
@SerializedName("label-color")
@Expose
private String labelColor;
@SerializedName("icon")
@Expose
private String icon;

    protected Verification(Parcel in) {
        // The order here must stay icon, label, labelColor to match writeToParcel. readValue
        // returns null for any field written as null, and the String cast accepts null.
        icon = (String) in.readValue(String.class.getClassLoader());
        label = (String) in.readValue(String.class.getClassLoader());
        labelColor = (String) in.readValue(String.class.getClassLoader());
    }

    public static final Creator<Verification> CREATOR = new Creator<Verification>() {
        @Override
        public Verification createFromParcel(Parcel in) {
            return new Verification(in);
        }

        @Override
        public Verification[] newArray(int size) {
            return new Verification[size];
        }
    };

    public String getIcon()
    {
    return icon;
}

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getLabel() {
    return label;
}

    public void setLabel(String label) {
this.label = label;
}

    public String getLabelColor() {
    return labelColor;
}

    public void setLabelColor(String labelColor) {
this.labelColor = labelColor;
}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Unlike writeString, writeValue tags each value with its type, so both nulls and strings
        // read back correctly through readValue in the constructor.
        dest.writeValue(icon);
        dest.writeValue(label);
        dest.writeValue(labelColor);
    }
}
