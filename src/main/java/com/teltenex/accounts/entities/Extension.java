/*
 * Carries extra account settings, currently a sync switch that defaults to on. It converts to JSON
 * through Gson, and crosses Parcels by writing the whole object as a Java Serializable.
 */
package com.teltenex.accounts.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import base.account.lib.util.GsonUtils;

import java.io.Serializable;

/**
 * 扩展数据，可序列化成json字符串。
 */
public class Extension implements Parcelable, Serializable {

    /**
     * The JSON key is synSwitchState, not the field name; a missing key leaves the field at its
     * default of true.
     */
    @SerializedName("synSwitchState")
    boolean syncSwitchState = true;

    public boolean getSyncSwitchState() {
        return syncSwitchState;
    }

    public void setSyncSwitchState(boolean syncSwitchState) {
        this.syncSwitchState = syncSwitchState;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * toJsonTree followed by toString yields compact JSON text.
     */
    public String toJson() {
        return GsonUtils.getGson().toJsonTree(this).toString();
    }

    public static final Creator<Extension> CREATOR = new Creator<Extension>() {
        @Override
        public Extension createFromParcel(Parcel source) {
            // readSerializable must mirror writeSerializable in writeToParcel, or the cast fails.
            return (Extension) source.readSerializable();
        }

        @Override
        public Extension[] newArray(int size) {
            return new Extension[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

}
