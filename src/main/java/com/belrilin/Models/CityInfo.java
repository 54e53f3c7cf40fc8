/*
 * Carries a city's id and name across Android components as a Parcel: writeToParcel flattens the
 * two fields, and CREATOR rebuilds an instance through the Parcel constructor, which reads them
 * back in the same order.
 */
package com.belrilin.Models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable holder for a city's id and name.
 */
public class CityInfo implements Parcelable {
    private int cityId;
    private String cityName;

    public CityInfo() {
        cityId = 0;
        cityName = "";
    }

    /**
     * Must read in the same order writeToParcel writes.
     */
    protected CityInfo(Parcel in) {
        cityId = in.readInt();
        cityName = in.readString();
    }

    public static final Creator<CityInfo> CREATOR = new Creator<CityInfo>() {
        @Override
        public CityInfo createFromParcel(Parcel in) {
            return new CityInfo(in);
        }

        @Override
        public CityInfo[] newArray(int size) {
            return new CityInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The id goes before the name, and the Parcel constructor depends on that order, so
        // changing only one side would read the name from the wrong slot.
        dest.writeInt(cityId);
        dest.writeString(cityName);
    }

    public int getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }
}
