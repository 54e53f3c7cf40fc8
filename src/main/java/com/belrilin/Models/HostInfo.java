/*
 * Carries a host record of six integer ids and seventeen strings, covering location codes and
 * coordinates, floor and grid values, image coordinates, cabin, description, photo, a type, and
 * city, state and country each as an id plus a name, and moves it between Android components as a
 * Parcelable. A new instance starts empty through the no-argument constructor and is filled with
 * setters, and CREATOR rebuilds one from a Parcel through the protected constructor. writeToParcel
 * and that constructor form a fixed layout, so they must be edited together. No getter or setter
 * converts or validates its value.
 */
package com.belrilin.Models;

import android.os.Parcel;
import android.os.Parcelable;

public class HostInfo implements Parcelable {
    private int hostId;
    private String locationCode;
    /**
     * Latitude and longitude are kept as strings, so nothing here parses them or checks that they
     * are in range; callers needing numbers must convert them.
     */
    private String locationLatitude;
    private String locationLongitude;
    private String locationZipCode;
    private String locationGrl;
    private String locationGovCode;
    private String floorNo;
    private String gridNo;
    private int customerId;
    /**
     * imgX and imgY are also strings, not numbers, and are passed through unchanged.
     */
    private String imgX;
    private String imgY;
    private String cabin;
    private String description;
    private String photo;
    private int hTypeId;
    private String type;
    /**
     * Each of city, state and country is stored twice, as an id and as a name; nothing here keeps
     * a pair consistent, so a setter changing one leaves the other as it was.
     */
    private int cityId;
    private String city;
    private int stateId;
    private String state;
    private int countryId;
    private String country;

    /**
     * Sets every int to 0 and every String to "" so a freshly built host has no null fields; there
     * is no all-fields constructor, so callers populate it with the setters.
     */
    public HostInfo() {
        hostId = 0;
        locationCode = "";
        locationLatitude = "";
        locationLongitude = "";
        locationZipCode = "";
        locationGrl = "";
        locationGovCode = "";
        floorNo = "";
        gridNo = "";
        customerId = 0;
        imgX = "";
        imgY = "";
        cabin = "";
        description = "";
        photo = "";
        hTypeId = 0;
        type = "";
        cityId = 0;
        city = "";
        stateId = 0;
        state = "";
        countryId = 0;
        country = "";
    }

    /**
     * Reads the 23 values in the exact sequence writeToParcel writes them: an int, eight strings,
     * an int, five strings, then four int-string pairs for hTypeId and type, city, state and
     * country; inserting or swapping a single read misaligns every later field.
     */
    protected HostInfo(Parcel in) {
        hostId = in.readInt();
        locationCode = in.readString();
        locationLatitude = in.readString();
        locationLongitude = in.readString();
        locationZipCode = in.readString();
        locationGrl = in.readString();
        locationGovCode = in.readString();
        floorNo = in.readString();
        gridNo = in.readString();
        customerId = in.readInt();
        imgX = in.readString();
        imgY = in.readString();
        cabin = in.readString();
        description = in.readString();
        photo = in.readString();
        hTypeId = in.readInt();
        type = in.readString();
        cityId = in.readInt();
        city = in.readString();
        stateId = in.readInt();
        state = in.readString();
        countryId = in.readInt();
        country = in.readString();
    }

    /**
     * Returns 0 since the object holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Adding a field means adding a write here and a read at the same position in the Parcel
     * constructor; a mismatch gives garbled values at run time rather than a compile error.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(hostId);
        dest.writeString(locationCode);
        dest.writeString(locationLatitude);
        dest.writeString(locationLongitude);
        dest.writeString(locationZipCode);
        dest.writeString(locationGrl);
        dest.writeString(locationGovCode);
        dest.writeString(floorNo);
        dest.writeString(gridNo);
        dest.writeInt(customerId);
        dest.writeString(imgX);
        dest.writeString(imgY);
        dest.writeString(cabin);
        dest.writeString(description);
        dest.writeString(photo);
        dest.writeInt(hTypeId);
        dest.writeString(type);
        dest.writeInt(cityId);
        dest.writeString(city);
        dest.writeInt(stateId);
        dest.writeString(state);
        dest.writeInt(countryId);
        dest.writeString(country);
    }

    /**
     * Android finds this field by its exact name CREATOR; newArray only allocates an empty array
     * of the requested size for the framework to fill.
     */
    public static final Creator<HostInfo> CREATOR = new Creator<HostInfo>() {
        @Override
        public HostInfo createFromParcel(Parcel in) {
            return new HostInfo(in);
        }

        @Override
        public HostInfo[] newArray(int size) {
            return new HostInfo[size];
        }
    };

    public int getHostId() {
        return hostId;
    }

    public void setHostId(int hostId) {
        this.hostId = hostId;
    }

    public String getLocationCode() {
        return locationCode;
    }

    public void setLocationCode(String locationCode) {
        this.locationCode = locationCode;
    }

    public String getLocationLatitude() {
        return locationLatitude;
    }

    public void setLocationLatitude(String locationLatitude) {
        this.locationLatitude = locationLatitude;
    }

    public String getLocationLongitude() {
        return locationLongitude;
    }

    public void setLocationLongitude(String locationLongitude) {
        this.locationLongitude = locationLongitude;
    }

    public String getLocationZipCode() {
        return locationZipCode;
    }

    public void setLocationZipCode(String locationZipCode) {
        this.locationZipCode = locationZipCode;
    }

    public String getLocationGrl() {
        return locationGrl;
    }

    public void setLocationGrl(String locationGrl) {
        this.locationGrl = locationGrl;
    }

    public String getLocationGovCode() {
        return locationGovCode;
    }

    public void setLocationGovCode(String locationGovCode) {
        this.locationGovCode = locationGovCode;
    }

    public String getFloorNo() {
        return floorNo;
    }

    public void setFloorNo(String floorNo) {
        this.floorNo = floorNo;
    }

    public String getGridNo() {
        return gridNo;
    }

    public void setGridNo(String gridNo) {
        this.gridNo = gridNo;
    }

    public int getCustomerId() {
        return customerId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public String getImgX() {
        return imgX;
    }

    public void setImgX(String imgX) {
        this.imgX = imgX;
    }

    public String getImgY() {
        return imgY;
    }

    public void setImgY(String imgY) {
        this.imgY = imgY;
    }

    public String getCabin() {
        return cabin;
    }

    public void setCabin(String cabin) {
        this.cabin = cabin;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    /**
     * Read and written as hTypeId, kept separately from the type string; nothing links the two.
     */
    public int gethTypeId() {
        return hTypeId;
    }

    public void sethTypeId(int hTypeId) {
        this.hTypeId = hTypeId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getStateId() {
        return stateId;
    }

    public void setStateId(int stateId) {
        this.stateId = stateId;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public int getCountryId() {
        return countryId;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
