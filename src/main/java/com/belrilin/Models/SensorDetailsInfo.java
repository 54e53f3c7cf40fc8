/*
 * Holds one sensor record as plain fields with getters and setters, and lets Android pass it
 * between components by flattening it into a Parcel. The Parcel constructor and writeToParcel form
 * a pair: writeToParcel emits every field in one fixed sequence, and the constructor reads them
 * back in that same sequence. CREATOR is the hook Android calls to rebuild single objects or
 * arrays. The no-argument constructor gives each string an empty value and each number or flag
 * zero or false, so a freshly built record has no null fields.
 */
package com.belrilin.Models;

import android.os.Parcel;
import android.os.Parcelable;

public class SensorDetailsInfo implements Parcelable {

    /**
     * Android looks up this static field by name when unparceling, so it must stay public, static
     * and named CREATOR; createFromParcel simply hands the parcel to the protected Parcel
     * constructor.
     */
    public static final Creator<SensorDetailsInfo> CREATOR = new Creator<SensorDetailsInfo>() {
        @Override
        public SensorDetailsInfo createFromParcel(Parcel in) {
            return new SensorDetailsInfo(in);
        }

        @Override
        public SensorDetailsInfo[] newArray(int size) {
            // Only allocates an array of the requested length whose slots are all null; no records
            // are built here.
            return new SensorDetailsInfo[size];
        }
    };
    /**
     * Field declaration order does not match the parcel order. For example, locLatitude and
     * locLongitude are declared early but travel after deviceLocation, and communicatorIdValue and
     * statusNo travel last, so the read and write methods, not these declarations, define the
     * layout.
     */
    private int id,userId;
    private String userName;
    private int customerId;
    private String customerName;
    private int sensorId, locationId,statusNo;
    /**
     * Coordinates and the temperature are held as strings rather than numbers, so they pass
     * through the parcel unparsed and keep whatever text they were given.
     */
    private String aUniqueId, hostDescription, dateTime,
            temperatureInDegree, locLatitude, locLongitude, communicatorIdValue;
    private int deviceId;
    private String alertMobileNumber;
    private boolean isActive,isSmsEnabled,isEmailEnabled,isAssigned;
    private int status;
    private int sensorTypeId;
    private String sensorData,deviceName,model;
    private int communicationId;
    private String communicationMethod,installedDateTime,floorImageUrl, floorDetails, deviceLocation,currentValueTime ,simNo,communicator,gateWayName, gateWayDescription;
    /**
     * currentValue is the only float field, while the neighbouring maxValue and minValue are ints,
     * so fractional readings fit here but not in the bounds.
     */
    private float currentValue;
    private int maxValue,minValue,communicatorId,gateWayId;
    /**
     * Starting every string as an empty string rather than null means getters on a new object
     * return empty text. A caller that later stores null through a setter still gets null back
     * after parceling, since writeString and readString carry null across.
     */
    public SensorDetailsInfo() {
        id = 0;userId = 0;userName="";customerId=0;customerName="";sensorId=0;locationId=0;statusNo=0;aUniqueId="";
        hostDescription="";dateTime="";temperatureInDegree="";locLatitude="";locLongitude="";
        communicatorIdValue="";deviceId=0;alertMobileNumber="";isActive=false;status=0;isSmsEnabled=false;
        isEmailEnabled=false ;sensorTypeId=0;isAssigned=false;sensorData="";deviceName="";model="";communicationId=0;
        communicationMethod="";installedDateTime="";floorImageUrl="";floorDetails="";deviceLocation="";
        currentValueTime="";currentValue=0;maxValue=0;minValue=0;simNo="";communicator="";gateWayName="";
        gateWayDescription="";communicatorId=0;gateWayId=0;
    }

    /**
     * Rebuilds a record in the exact sequence writeToParcel used. Parcel keeps no field names, so
     * each read takes the next value by position, and a read of the wrong type or out of turn
     * leaves this and every later field holding the wrong data.
     */
    protected SensorDetailsInfo(Parcel in) {
        id = in.readInt();
        userId = in.readInt();
        userName = in.readString();
        customerId = in.readInt();
        customerName = in.readString();
        sensorId = in.readInt();
        locationId = in.readInt();
        aUniqueId = in.readString();
        hostDescription = in.readString();
        dateTime = in.readString();
        temperatureInDegree = in.readString();
        deviceId = in.readInt();
        alertMobileNumber = in.readString();
        // Booleans travel as one byte: writeToParcel sends 1 for true and 0 for false, and any
        // nonzero byte reads back as true. For example, setActive(true) writes 1, which arrives as
        // true.
        isActive = in.readByte() != 0;
        status = in.readInt();
        isSmsEnabled = in.readByte() != 0;
        isEmailEnabled = in.readByte() != 0;
        sensorTypeId = in.readInt();
        isAssigned = in.readByte() != 0;
        sensorData = in.readString();
        deviceName = in.readString();
        model = in.readString();
        communicationId = in.readInt();
        communicationMethod = in.readString();
        installedDateTime = in.readString();
        floorImageUrl = in.readString();
        floorDetails = in.readString();
        deviceLocation = in.readString();
        locLatitude = in.readString();
        locLongitude = in.readString();
        currentValueTime = in.readString();
        // Must stay readFloat to match the writeFloat on the sending side, so a value such as 23.5
        // comes back as 23.5.
        currentValue = in.readFloat();
        maxValue = in.readInt();
        minValue = in.readInt();
        simNo = in.readString();
        communicatorId = in.readInt();
        communicator = in.readString();
        gateWayId = in.readInt();
        gateWayName = in.readString();
        gateWayDescription = in.readString();
        // communicatorIdValue and statusNo are read last because writeToParcel writes them last. A
        // new field has to go at the same position in both methods.
        communicatorIdValue = in.readString();
        statusNo = in.readInt();
    }

    /**
     * Writes fields in the order the Parcel constructor reads them, and the flags argument is not
     * used. Any change to this sequence must be mirrored in the constructor, or the sending and
     * receiving sides will disagree about which value is which.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(userId);
        dest.writeString(userName);
        dest.writeInt(customerId);
        dest.writeString(customerName);
        dest.writeInt(sensorId);
        dest.writeInt(locationId);
        dest.writeString(aUniqueId);
        dest.writeString(hostDescription);
        dest.writeString(dateTime);
        dest.writeString(temperatureInDegree);
        dest.writeInt(deviceId);
        dest.writeString(alertMobileNumber);
        // Converts the flag to 1 or 0 because the constructor decodes it with readByte() != 0.
        dest.writeByte((byte) (isActive ? 1 : 0));
        dest.writeInt(status);
        dest.writeByte((byte) (isSmsEnabled ? 1 : 0));
        dest.writeByte((byte) (isEmailEnabled ? 1 : 0));
        dest.writeInt(sensorTypeId);
        dest.writeByte((byte) (isAssigned ? 1 : 0));
        dest.writeString(sensorData);
        dest.writeString(deviceName);
        dest.writeString(model);
        dest.writeInt(communicationId);
        dest.writeString(communicationMethod);
        dest.writeString(installedDateTime);
        dest.writeString(floorImageUrl);
        dest.writeString(floorDetails);
        dest.writeString(deviceLocation);
        dest.writeString(locLatitude);
        dest.writeString(locLongitude);
        dest.writeString(currentValueTime);
        // Written as a float so fractional readings such as 23.5 survive intact; maxValue and
        // minValue below go as ints.
        dest.writeFloat(currentValue);
        dest.writeInt(maxValue);
        dest.writeInt(minValue);
        dest.writeString(simNo);
        dest.writeInt(communicatorId);
        dest.writeString(communicator);
        dest.writeInt(gateWayId);
        dest.writeString(gateWayName);
        dest.writeString(gateWayDescription);
        dest.writeString(communicatorIdValue);
        dest.writeInt(statusNo);
    }

    /**
     * Returning 0 declares that the parcel carries no file descriptors, which holds because every
     * field is a primitive or a string.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getCustomerId() {
        return customerId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public int getSensorId() {
        return sensorId;
    }

    public void setSensorId(int sensorId) {
        this.sensorId = sensorId;
    }

    public int getLocationId() {
        return locationId;
    }

    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }

    public String getaUniqueId() {
        return aUniqueId;
    }

    public void setaUniqueId(String aUniqueId) {
        this.aUniqueId = aUniqueId;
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

    public String getTemperatureInDegree() {
        return temperatureInDegree;
    }

    public void setTemperatureInDegree(String temperatureInDegree) {
        this.temperatureInDegree = temperatureInDegree;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public String getAlertMobileNumber() {
        return alertMobileNumber;
    }

    public void setAlertMobileNumber(String alertMobileNumber) {
        this.alertMobileNumber = alertMobileNumber;
    }

    public boolean isActive() {
        return isActive;
    }

    /**
     * The field keeps its is prefix while the setter drops it, so setActive is what writes
     * isActive.
     */
    public void setActive(boolean active) {
        isActive = active;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isSmsEnabled() {
        return isSmsEnabled;
    }

    public void setSmsEnabled(boolean smsEnabled) {
        isSmsEnabled = smsEnabled;
    }

    public boolean isEmailEnabled() {
        return isEmailEnabled;
    }

    public void setEmailEnabled(boolean emailEnabled) {
        isEmailEnabled = emailEnabled;
    }

    public int getSensorTypeId() {
        return sensorTypeId;
    }

    public void setSensorTypeId(int sensorTypeId) {
        this.sensorTypeId = sensorTypeId;
    }

    public boolean isAssigned() {
        return isAssigned;
    }

    public void setAssigned(boolean assigned) {
        isAssigned = assigned;
    }

    public String getSensorData() {
        return sensorData;
    }

    public void setSensorData(String sensorData) {
        this.sensorData = sensorData;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public int getCommunicationId() {
        return communicationId;
    }

    public void setCommunicationId(int communicationId) {
        this.communicationId = communicationId;
    }

    public String getCommunicationMethod() {
        return communicationMethod;
    }

    public void setCommunicationMethod(String communicationMethod) {
        this.communicationMethod = communicationMethod;
    }

    public String getInstalledDateTime() {
        return installedDateTime;
    }

    public void setInstalledDateTime(String installedDateTime) {
        this.installedDateTime = installedDateTime;
    }

    public String getFloorImageUrl() {
        return floorImageUrl;
    }

    public void setFloorImageUrl(String floorImageUrl) {
        this.floorImageUrl = floorImageUrl;
    }

    public String getFloorDetails() {
        return floorDetails;
    }

    public void setFloorDetails(String floorDetails) {
        this.floorDetails = floorDetails;
    }

    public String getDeviceLocation() {
        return deviceLocation;
    }

    public void setDeviceLocation(String deviceLocation) {
        this.deviceLocation = deviceLocation;
    }

    public String getLocLatitude() {
        return locLatitude;
    }

    public void setLocLatitude(String locLatitude) {
        this.locLatitude = locLatitude;
    }

    public String getLocLongitude() {
        return locLongitude;
    }

    public void setLocLongitude(String locLongitude) {
        this.locLongitude = locLongitude;
    }

    public String getCurrentValueTime() {
        return currentValueTime;
    }

    public void setCurrentValueTime(String currentValueTime) {
        this.currentValueTime = currentValueTime;
    }

    /**
     * Returns the float reading, which unlike getMaxValue and getMinValue can hold fractions.
     */
    public float getCurrentValue() {
        return currentValue;
    }

    public void setCurrentValue(float currentValue) {
        this.currentValue = currentValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public int getMinValue() {
        return minValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public String getSimNo() {
        return simNo;
    }

    public void setSimNo(String simNo) {
        this.simNo = simNo;
    }

    public int getCommunicatorId() {
        return communicatorId;
    }

    public void setCommunicatorId(int communicatorId) {
        this.communicatorId = communicatorId;
    }

    public String getCommunicator() {
        return communicator;
    }

    public void setCommunicator(String communicator) {
        this.communicator = communicator;
    }

    public int getGateWayId() {
        return gateWayId;
    }

    public void setGateWayId(int gateWayId) {
        this.gateWayId = gateWayId;
    }

    public String getGateWayName() {
        return gateWayName;
    }

    public void setGateWayName(String gateWayName) {
        this.gateWayName = gateWayName;
    }

    public String getGateWayDescription() {
        return gateWayDescription;
    }

    public void setGateWayDescription(String gateWayDescription) {
        this.gateWayDescription = gateWayDescription;
    }

    /**
     * This text value is kept alongside the int communicatorId. The two are set separately, and
     * neither is derived from the other.
     */
    public String getCommunicatorIdValue() {
        return communicatorIdValue;
    }

    public void setCommunicatorIdValue(String communicatorIdValue) {
        this.communicatorIdValue = communicatorIdValue;
    }

    /**
     * statusNo is stored apart from status. Both are ints that are set independently and parceled
     * at different positions, and nothing here keeps them in step.
     */
    public int getStatusNo() {
        return statusNo;
    }

    public void setStatusNo(int statusNo) {
        this.statusNo = statusNo;
    }
}
