/*
 * Parcelable record of one alert history entry: an id, a unique id, a date-time string, an alert
 * name and sensor data as text. The Parcel constructor reads the int and the four strings in the
 * order writeToParcel writes them. The no-argument constructor starts every string as "" instead
 * of null.
 */
package com.belrilin.Models;

import android.os.Parcel;
import android.os.Parcelable;

public class AlertHistoryInfo implements Parcelable {
    private int id;
    private String aUniqueId;
    /**
     * Kept as a String, unlike the long timestamps in AlertContactInfo; nothing here parses or
     * checks it.
     */
    private String dateTime;
    private String alertName;
    private String sensorData;

    public AlertHistoryInfo() {
        this.id = 0;
        this.aUniqueId = "";
        this.dateTime = "";
        this.alertName = "";
        this.sensorData = "";
    }

    protected AlertHistoryInfo(Parcel in) {
        id = in.readInt();
        aUniqueId = in.readString();
        dateTime = in.readString();
        alertName = in.readString();
        sensorData = in.readString();
    }

    public static final Creator<AlertHistoryInfo> CREATOR = new Creator<AlertHistoryInfo>() {
        @Override
        public AlertHistoryInfo createFromParcel(Parcel in) {
            return new AlertHistoryInfo(in);
        }

        @Override
        public AlertHistoryInfo[] newArray(int size) {
            return new AlertHistoryInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor: the int first, then aUniqueId, dateTime,
        // alertName and sensorData.
        dest.writeInt(id);
        dest.writeString(aUniqueId);
        dest.writeString(dateTime);
        dest.writeString(alertName);
        dest.writeString(sensorData);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getaUniqueId() {
        return aUniqueId;
    }

    public void setaUniqueId(String aUniqueId) {
        this.aUniqueId = aUniqueId;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getAlertName() {
        return alertName;
    }

    public void setAlertName(String alertName) {
        this.alertName = alertName;
    }

    public String getSensorData() {
        return sensorData;
    }

    public void setSensorData(String sensorData) {
        this.sensorData = sensorData;
    }
}
