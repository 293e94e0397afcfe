/*
 * Holds the account settings kept as JSON in the account table's extension column, currently just
 * the sync switch, which starts on. toJson uses the shared Gson instance, and parcelling writes
 * the whole object as a Serializable, which CREATOR reads back.
 */
package com.rallevel.calendar.accounts.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.rallevel.calendar.account.crypto.GsonProvider;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Extension implements Parcelable,Serializable {
    /**
     * The JSON key comes from this annotation, so the field can be renamed without breaking stored
     * JSON.
     */
    @SerializedName("synSwitchState")
    boolean synSwitchState = true;

    public boolean isSyncEnabled() {
        return synSwitchState;
    }

    public void setSyncEnabled(boolean synSwitchState) {
        this.synSwitchState = synSwitchState;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String toJson() {
        return GsonProvider.getGson().toJsonTree(this).toString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeSerializable(this);
    }

    public static final Parcelable.Creator<Extension> CREATOR = new Parcelable.Creator<Extension>() {
        @Override
        public Extension createFromParcel(Parcel parcel) {
            return (Extension) parcel.readSerializable();
        }

        @Override
        public Extension[] newArray(int i) {
            return new Extension[i];
        }
    };
}
