/*
 * Gson model for the installation state attached to an organisation card: an optional nested error
 * and an invite-only flag. Only the nested Error is Parcelable; the outer class is not, and
 * OrgCard's parcel code never writes it.
 */
package com.zenmedex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Installation {

    @SerializedName("error")
    @Expose
    private Error error;
    /**
     * Boxed so an absent "invite-only" key leaves null rather than false; a caller that unboxes it
     * must handle null.
     */
    @SerializedName("invite-only")
    @Expose
    private Boolean inviteOnly;

    public Error getError() {
        return error;
    }

    public Boolean getInviteOnly() {
        return inviteOnly;
    }

    public void setError(Error error) {
        this.error = error;
    }

    public void setInviteOnly(Boolean inviteOnly) {
        this.inviteOnly = inviteOnly;
    }

    /**
     * Holds the error code and message reported for the installation. Both are plain strings
     * exactly as received. Organization also carries one and parcels it.
     */
    public static class Error implements Parcelable {

        /**
         * Rebuilds an Error by reading two strings in the same order writeToParcel writes them,
         * code first and then message; swapping either side would put the message into errorCode.
         */
        public static final Creator<Error> CREATOR = new Creator<Error>() {
            @Override
            public Error createFromParcel(Parcel in) {
                Error error = new Error();
                error.errorCode = in.readString();
                error.errorMessage = in.readString();
                return error;
            }

            @Override
            public Error[] newArray(int size) {
                return new Error[size];
            }
        };

        @SerializedName("error-code")
        @Expose
        private String errorCode;
        @SerializedName("error-message")
        @Expose
        private String errorMessage;

        public String getErrorCode() {
            return errorCode;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        public void setErrorCode(String errorCode) {
            this.errorCode = errorCode;
        }

        public void setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
        }

        /**
         * Zero because no file descriptors are written.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // This order is the contract with CREATOR; a null string is written as null and read
            // back as null.
            dest.writeString(errorCode);
            dest.writeString(errorMessage);
        }

    }

}
