/*
 * Holds one sensor type and lets Android pass it between components as a Parcel: writeToParcel
 * flattens the six fields and CREATOR rebuilds an instance through the protected Parcel
 * constructor, which reads them back in the same order. Only typeId and defaultValue have setters;
 * the other four fields have none.
 */
package com.belrilin.Models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable model of a sensor type. icon is the URL of its picture; typeId and defaultValue carry
 * the type's latest reading (for PM, "pm1,pm2.5,pm10"), copied on from the sensor list.
 */
public class SensorInfo implements Parcelable {
    private int id;
    private String type;
    private String description;
    private String icon;
    private int typeId;
    private String defaultValue;

    /**
     * Starts with empty strings and zeros, so an instance built here gives no null from its
     * getters.
     */
    public SensorInfo() {
        id = 0;
        type = "";
        description = "";
        icon = "";
        typeId = 0;
        defaultValue = "";
    }

    /**
     * Must read in the same order writeToParcel writes.
     */
    protected SensorInfo(Parcel in) {
        id = in.readInt();
        type = in.readString();
        description = in.readString();
        icon = in.readString();
        typeId = in.readInt();
        defaultValue = in.readString();
    }

    /**
     * Android reads this static CREATOR field to rebuild instances; newArray returns an array of
     * the requested size filled with nulls.
     */
    public static final Creator<SensorInfo> CREATOR = new Creator<SensorInfo>() {
        @Override
        public SensorInfo createFromParcel(Parcel in) {
            return new SensorInfo(in);
        }

        @Override
        public SensorInfo[] newArray(int size) {
            return new SensorInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only ints and strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A field added or moved here shifts every later read in SensorInfo(Parcel), which would
        // then return wrong values.
        dest.writeInt(id);
        dest.writeString(type);
        dest.writeString(description);
        dest.writeString(icon);
        dest.writeInt(typeId);
        dest.writeString(defaultValue);
    }

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }
}
