/*
 * Carries a time zone's numeric id, name and code as a Parcelable value so it can be passed
 * between Android components. writeToParcel writes the id and then the two strings, and the Parcel
 * constructor reads them back in that order, so the two methods must change together. The empty
 * constructor starts with id zero and empty strings.
 */
package com.belrilin.Models;

import android.os.Parcel;
import android.os.Parcelable;

public class TimeZoneInfo implements Parcelable {

    public static final Creator<TimeZoneInfo> CREATOR = new Creator<TimeZoneInfo>() {
        @Override
        public TimeZoneInfo createFromParcel(Parcel in) {
            return new TimeZoneInfo(in);
        }

        @Override
        public TimeZoneInfo[] newArray(int size) {
            return new TimeZoneInfo[size];
        }
    };
    private int zoneId;
    private String zoneName,zoneCode;

    public TimeZoneInfo() {
        zoneId = 0;
        zoneName = "";
        zoneCode = "";
    }

    /**
     * Reads the int before the strings because it was written first. Swapping zoneName and
     * zoneCode in only one method would silently exchange their values.
     */
    protected TimeZoneInfo(Parcel in) {
        zoneId = in.readInt();
        zoneName = in.readString();
        zoneCode = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(zoneId);
        dest.writeString(zoneName);
        dest.writeString(zoneCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getZoneId() {
        return zoneId;
    }

    public void setZoneId(int zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public String getZoneCode() {
        return zoneCode;
    }

    public void setZoneCode(String zoneCode) {
        this.zoneCode = zoneCode;
    }
}
