/*
 * Holds one record made of an id string, a customer name, a host description, a date-time string,
 * a temperature and humidity pair as floats, an integer type id, a sensor data string and a city,
 * and lets Android pass it between components as a Parcelable. Values enter through the
 * no-argument constructor plus setters, through the nine-argument constructor, or through CREATOR,
 * which rebuilds an instance from a Parcel via the protected constructor. writeToParcel and the
 * Parcel constructor must visit the nine fields in the same order and with the same types, since a
 * Parcel carries no field names.
 */
package com.belrilin.Models;

import android.os.Parcel;
import android.os.Parcelable;

public class HistoryInfo implements Parcelable {
    private String aUniqueId;
    private String customerName;
    private String hostDescription;
    private String dateTime;
    private float temperature;
    private float humidity;
    private int typeId;
    private String sensorData;
    private String city;

    /**
     * Fills every String with "" and every number with 0, so getters on a fresh object return
     * empty values instead of null.
     */
    public HistoryInfo() {
        aUniqueId = "";
        customerName = "";
        hostDescription = "";
        dateTime = "";
        temperature = 0;
        humidity = 0;
        typeId = 0;
        sensorData = "";
        city = "";
    }

    /**
     * Stores the arguments as given without checks, so a null String passed here stays null and is
     * written to a Parcel as null.
     */
    public HistoryInfo(String aUniqueId, String customerName, String hostDescription, String dateTime, float temperature, float humidity, int typeId, String sensorData, String city) {
        this.aUniqueId = aUniqueId;
        this.customerName = customerName;
        this.hostDescription = hostDescription;
        this.dateTime = dateTime;
        this.temperature = temperature;
        this.humidity = humidity;
        this.typeId = typeId;
        this.sensorData = sensorData;
        this.city = city;
    }

    /**
     * Reads in exactly the order writeToParcel writes: four strings, two floats, one int, then two
     * strings; reordering either side shifts every later field.
     */
    protected HistoryInfo(Parcel in) {
        aUniqueId = in.readString();
        customerName = in.readString();
        hostDescription = in.readString();
        dateTime = in.readString();
        temperature = in.readFloat();
        humidity = in.readFloat();
        typeId = in.readInt();
        sensorData = in.readString();
        city = in.readString();
    }

    /**
     * Android looks up this public static field by the name CREATOR when unparcelling, so it must
     * keep that name and stay static.
     */
    public static final Creator<HistoryInfo> CREATOR = new Creator<HistoryInfo>() {
        @Override
        public HistoryInfo createFromParcel(Parcel in) {
            return new HistoryInfo(in);
        }

        @Override
        public HistoryInfo[] newArray(int size) {
            return new HistoryInfo[size];
        }
    };

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(aUniqueId);
        dest.writeString(customerName);
        dest.writeString(hostDescription);
        dest.writeString(dateTime);
        dest.writeFloat(temperature);
        dest.writeFloat(humidity);
        dest.writeInt(typeId);
        dest.writeString(sensorData);
        dest.writeString(city);
    }

    public String getaUniqueId() {
        return aUniqueId;
    }

    public void setaUniqueId(String aUniqueId) {
        this.aUniqueId = aUniqueId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getHostDescription() {
        return hostDescription;
    }

    public void setHostDescription(String hostDescription) {
        this.hostDescription = hostDescription;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public float getTemperature() {
        return temperature;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public float getHumidity() {
        return humidity;
    }

    public void setHumidity(float humidity) {
        this.humidity = humidity;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getSensorData() {
        return sensorData;
    }

    public void setSensorData(String sensorData) {
        this.sensorData = sensorData;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
