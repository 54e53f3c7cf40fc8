/*
 * Holds two integers, deviceId and statusNo, an aUniqueId string, and five numbered groups r1 to
 * r5, each made of a Start, an End and a Color string, and moves the set between Android
 * components as a Parcelable. All fifteen group values are plain strings, so nothing here parses,
 * orders or checks them; whatever reads them decides how Start, End and Color relate. An instance
 * starts empty from the no-argument constructor and is filled with setters, or is rebuilt from a
 * Parcel by CREATOR through the protected constructor, which must read in the same order
 * writeToParcel writes.
 */
package com.belrilin.Models;

import android.os.Parcel;
import android.os.Parcelable;

public class SensorColorInfo implements Parcelable {
    /**
     * deviceId and statusNo are the only numeric fields; they are written first, ahead of every
     * string.
     */
    private int deviceId;
    private int statusNo;
    private String aUniqueId;
    /**
     * Each group keeps its Start, End and Color side by side, and the Parcel layout follows this
     * declaration order, group by group.
     */
    private String r1Start;
    private String r1End;
    private String r1Color;
    private String r2Start;
    private String r2End;
    private String r2Color;
    private String r3Start;
    private String r3End;
    private String r3Color;
    private String r4Start;
    private String r4End;
    private String r4Color;
    private String r5Start;
    private String r5End;
    private String r5Color;

    /**
     * Sets the two ints to 0 and all sixteen strings to "", so a default object has no null
     * fields; there is no constructor taking all values.
     */
    public SensorColorInfo() {
        deviceId = 0;
        statusNo = 0;
        aUniqueId = "";
        r1Start = "";
        r1End = "";
        r1Color = "";
        r2Start = "";
        r2End = "";
        r2Color = "";
        r3Start = "";
        r3End = "";
        r3Color = "";
        r4Start = "";
        r4End = "";
        r4Color = "";
        r5Start = "";
        r5End = "";
        r5Color = "";
    }

    /**
     * Reads two ints, then aUniqueId, then Start, End and Color for r1 through r5 in turn,
     * matching writeToParcel; because those sixteen values are all strings, a swapped pair of
     * reads would not fail but would silently put one value in the other's field.
     */
    protected SensorColorInfo(Parcel in) {
        deviceId = in.readInt();
        statusNo = in.readInt();
        aUniqueId = in.readString();
        r1Start = in.readString();
        r1End = in.readString();
        r1Color = in.readString();
        r2Start = in.readString();
        r2End = in.readString();
        r2Color = in.readString();
        r3Start = in.readString();
        r3End = in.readString();
        r3Color = in.readString();
        r4Start = in.readString();
        r4End = in.readString();
        r4Color = in.readString();
        r5Start = in.readString();
        r5End = in.readString();
        r5Color = in.readString();
    }

    /**
     * CREATOR is the name Android requires for unparcelling; newArray returns an array of nulls of
     * the given size.
     */
    public static final Creator<SensorColorInfo> CREATOR = new Creator<SensorColorInfo>() {
        @Override
        public SensorColorInfo createFromParcel(Parcel in) {
            return new SensorColorInfo(in);
        }

        @Override
        public SensorColorInfo[] newArray(int size) {
            return new SensorColorInfo[size];
        }
    };

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public int getStatusNo() {
        return statusNo;
    }

    public void setStatusNo(int statusNo) {
        this.statusNo = statusNo;
    }

    public String getaUniqueId() {
        return aUniqueId;
    }

    public void setaUniqueId(String aUniqueId) {
        this.aUniqueId = aUniqueId;
    }

    public String getR1Start() {
        return r1Start;
    }

    public void setR1Start(String r1Start) {
        this.r1Start = r1Start;
    }

    public String getR1End() {
        return r1End;
    }

    public void setR1End(String r1End) {
        this.r1End = r1End;
    }

    public String getR1Color() {
        return r1Color;
    }

    public void setR1Color(String r1Color) {
        this.r1Color = r1Color;
    }

    public String getR2Start() {
        return r2Start;
    }

    public void setR2Start(String r2Start) {
        this.r2Start = r2Start;
    }

    public String getR2End() {
        return r2End;
    }

    public void setR2End(String r2End) {
        this.r2End = r2End;
    }

    public String getR2Color() {
        return r2Color;
    }

    public void setR2Color(String r2Color) {
        this.r2Color = r2Color;
    }

    public String getR3Start() {
        return r3Start;
    }

    public void setR3Start(String r3Start) {
        this.r3Start = r3Start;
    }

    public String getR3End() {
        return r3End;
    }

    public void setR3End(String r3End) {
        this.r3End = r3End;
    }

    public String getR3Color() {
        return r3Color;
    }

    public void setR3Color(String r3Color) {
        this.r3Color = r3Color;
    }

    public String getR4Start() {
        return r4Start;
    }

    public void setR4Start(String r4Start) {
        this.r4Start = r4Start;
    }

    public String getR4End() {
        return r4End;
    }

    public void setR4End(String r4End) {
        this.r4End = r4End;
    }

    public String getR4Color() {
        return r4Color;
    }

    public void setR4Color(String r4Color) {
        this.r4Color = r4Color;
    }

    public String getR5Start() {
        return r5Start;
    }

    public void setR5Start(String r5Start) {
        this.r5Start = r5Start;
    }

    public String getR5End() {
        return r5End;
    }

    public void setR5End(String r5End) {
        this.r5End = r5End;
    }

    public String getR5Color() {
        return r5Color;
    }

    public void setR5Color(String r5Color) {
        this.r5Color = r5Color;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writing these 18 values in a fixed order is the whole format; a new field must be added at
     * the same spot here and in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(deviceId);
        dest.writeInt(statusNo);
        dest.writeString(aUniqueId);
        dest.writeString(r1Start);
        dest.writeString(r1End);
        dest.writeString(r1Color);
        dest.writeString(r2Start);
        dest.writeString(r2End);
        dest.writeString(r2Color);
        dest.writeString(r3Start);
        dest.writeString(r3End);
        dest.writeString(r3Color);
        dest.writeString(r4Start);
        dest.writeString(r4End);
        dest.writeString(r4Color);
        dest.writeString(r5Start);
        dest.writeString(r5End);
        dest.writeString(r5Color);
    }
}
