/*
 * Carries a country's id and name across Android components as a Parcel: writeToParcel flattens
 * the two fields, and CREATOR rebuilds an instance through the Parcel constructor, which reads
 * them back in the same order.
 */
package com.belrilin.Models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable holder for a country's id and name.
 */
public class CountryInfo implements Parcelable {
    private int countryId;
    private String countryName;

    public CountryInfo() {
        countryId = 0;
        countryName = "";
    }

    /**
     * Must read in the same order writeToParcel writes.
     */
    protected CountryInfo(Parcel in) {
        countryId = in.readInt();
        countryName = in.readString();
    }

    public static final Creator<CountryInfo> CREATOR = new Creator<CountryInfo>() {
        @Override
        public CountryInfo createFromParcel(Parcel in) {
            return new CountryInfo(in);
        }

        @Override
        public CountryInfo[] newArray(int size) {
            return new CountryInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The int is written before the string to match the reads in the Parcel constructor,
        // because a Parcel holds values only by position and not by field name.
        dest.writeInt(countryId);
        dest.writeString(countryName);
    }

    public int getCountryId() {
        return countryId;
    }

    public String getCountryName() {
        return countryName;
    }
}
