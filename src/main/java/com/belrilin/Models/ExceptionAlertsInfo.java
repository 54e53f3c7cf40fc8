/*
 * Parcelable record tying an alert id and name to a device id, together with nState, uBound,
 * lBound and a type id. It can be built empty, copied field by field from another instance, or
 * rebuilt from a Parcel that writeToParcel filled in the same field order. Values pass through the
 * setters unchecked.
 */
package com.belrilin.Models;

import android.os.Parcel;
import android.os.Parcelable;

public class ExceptionAlertsInfo implements Parcelable {
    private int exceptionAlertId;
    private String aUniqueId;
    /**
     * The only long field, read and written with readLong and writeLong; its position in the
     * parcel order must match in both methods.
     */
    private long deviceId;
    private int nState;
    /**
     * Stored exactly as set; no relation between uBound and lBound is checked here.
     */
    private int uBound;
    private int lBound;
    private int alertId;
    private String alertName;
    private int typeId;

    public ExceptionAlertsInfo() {
        exceptionAlertId = 0;
        aUniqueId = "";
        deviceId = 0L;
        nState = 0;
        uBound = 0;
        lBound = 0;
        alertId = 0;
        alertName = "";
        typeId = 0;
    }

    /**
     * Copies each field through the other object's getters, so later setter calls on either
     * instance leave the other unchanged. The String fields refer to the same immutable objects. A
     * null argument throws NullPointerException on the first getter call.
     */
    public ExceptionAlertsInfo(ExceptionAlertsInfo exceptionAlertsInfo) {
        this.exceptionAlertId = exceptionAlertsInfo.getExceptionAlertId();
        this.aUniqueId = exceptionAlertsInfo.getaUniqueId();
        this.deviceId = exceptionAlertsInfo.getDeviceId();
        this.nState = exceptionAlertsInfo.getnState();
        this.uBound = exceptionAlertsInfo.getuBound();
        this.lBound = exceptionAlertsInfo.getlBound();
        this.alertId = exceptionAlertsInfo.getAlertId();
        this.alertName = exceptionAlertsInfo.getAlertName();
        this.typeId = exceptionAlertsInfo.getTypeId();
    }

    /**
     * Reads an int, a string, a long, four ints, a string and an int, the same sequence
     * writeToParcel writes.
     */
    protected ExceptionAlertsInfo(Parcel in) {
        exceptionAlertId = in.readInt();
        aUniqueId = in.readString();
        deviceId = in.readLong();
        nState = in.readInt();
        uBound = in.readInt();
        lBound = in.readInt();
        alertId = in.readInt();
        alertName = in.readString();
        typeId = in.readInt();
    }

    /**
     * Lets the platform recreate single instances and arrays when this object is passed in an
     * Intent or Bundle.
     */
    public static final Creator<ExceptionAlertsInfo> CREATOR = new Creator<ExceptionAlertsInfo>() {
        @Override
        public ExceptionAlertsInfo createFromParcel(Parcel in) {
            return new ExceptionAlertsInfo(in);
        }

        @Override
        public ExceptionAlertsInfo[] newArray(int size) {
            return new ExceptionAlertsInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(exceptionAlertId);
        dest.writeString(aUniqueId);
        dest.writeLong(deviceId);
        dest.writeInt(nState);
        dest.writeInt(uBound);
        dest.writeInt(lBound);
        dest.writeInt(alertId);
        dest.writeString(alertName);
        dest.writeInt(typeId);
    }

    public int getExceptionAlertId() {
        return exceptionAlertId;
    }

    public void setExceptionAlertId(int exceptionAlertId) {
        this.exceptionAlertId = exceptionAlertId;
    }

    public String getaUniqueId() {
        return aUniqueId;
    }

    public void setaUniqueId(String aUniqueId) {
        this.aUniqueId = aUniqueId;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public int getnState() {
        return nState;
    }

    public void setnState(int nState) {
        this.nState = nState;
    }

    public int getuBound() {
        return uBound;
    }

    public void setuBound(int uBound) {
        this.uBound = uBound;
    }

    public int getlBound() {
        return lBound;
    }

    public void setlBound(int lBound) {
        this.lBound = lBound;
    }

    public int getAlertId() {
        return alertId;
    }

    public void setAlertId(int alertId) {
        this.alertId = alertId;
    }

    public String getAlertName() {
        return alertName;
    }

    public void setAlertName(String alertName) {
        this.alertName = alertName;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }
}
