/*
 * Holds SSO settings parsed from JSON and carries them through Parcels. Three of the fields are
 * typed Object, so Gson fills them with whatever JSON type arrives: a String, a Boolean, a Double
 * for any number, or a map or list. writeToParcel and the Parcel constructor handle all four
 * fields in the same order.
 */
package com.zenmedex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SsoSettings implements Parcelable{

@SerializedName("force-sso")
@Expose
private Object forceSso;
@SerializedName("sso-idp")
@Expose
private Object sourceIdp;
@SerializedName("sso-url")
@Expose
private Object ssoUrl;
@SerializedName("sso-enabled-email")
@Expose
private String ssoEnabledEmail;

    /**
     * readValue rebuilds each Object from the type tag that writeValue stored, so a Boolean comes
     * back as a Boolean. The order of reads must match writeToParcel.
     */
    protected SsoSettings(Parcel in) {
        forceSso = in.readValue(Object.class.getClassLoader());
        sourceIdp = in.readValue(Object.class.getClassLoader());
        ssoUrl = in.readValue(Object.class.getClassLoader());
        ssoEnabledEmail = in.readString();
    }

    public static final Creator<SsoSettings> CREATOR = new Creator<SsoSettings>() {
        @Override
        public SsoSettings createFromParcel(Parcel in) {
            return new SsoSettings(in);
        }

        @Override
        public SsoSettings[] newArray(int size) {
            return new SsoSettings[size];
        }
    };

    public Object getForceSso() {
    return forceSso;
}

    public void setForceSso(Object forceSso) {
        this.forceSso = forceSso;
    }

    public Object getSourceIdp() {
        return sourceIdp;
    }

public Object getSsoUrl() {
return ssoUrl;
}

public void setSsoUrl(Object ssoUrl) {
this.ssoUrl = ssoUrl;
}

public String getSsoEnabledEmail() {
return ssoEnabledEmail;
}

public void setSsoEnabledEmail(String ssoEnabledEmail) {
this.ssoEnabledEmail = ssoEnabledEmail;
}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue throws a RuntimeException for any value type Parcel cannot write, so these
        // Object fields must hold types that Parcel supports.
        dest.writeValue(forceSso);
        dest.writeValue(sourceIdp);
        dest.writeValue(ssoUrl);
        dest.writeString(ssoEnabledEmail);
    }
}
