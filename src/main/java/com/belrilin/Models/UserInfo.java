/*
 * Holds one user's account, role, contact and address details, along with the session access token
 * and the auto-refresh settings, and can be passed between components as a Parcel. Most fields are
 * fixed once the object is built or read back. Only accessToken, autoRefreshOn and autoRefreshMin
 * have setters, so those three are the only values that can change in place. writeToParcel and the
 * Parcel constructor must list the fields in the same order and use the same kind of write and
 * read for each.
 */
package com.belrilin.Models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable model of a signed-in user or of a user of the same customer. PrefsManager keeps the current
 * user as Gson JSON, so the field names are the keys of the stored and received JSON. roleId 2 is an
 * admin.
 */
public class UserInfo implements Parcelable {
    /**
     * This is the session token. When ApiClient fetches a profile, it copies the current user's
     * token onto the fetched object before storing it, so a profile fetch leaves the session token
     * unchanged.
     */
    private String accessToken;
    private int userId;
    private String user;
    private String password;
    private int accountNo;
    private int customerId;
    private int roleId;
    private String roleName;
    private String honorific;
    private String firstName;
    private String lastName;
    private String email;
    private String mobileNo;
    private String alternateMobileNo;
    private String phoneNo;
    private String address;
    private int countryId;
    private String country;
    private int stateId;
    private String state;
    private int cityId;
    private String city;
    private int userZoneId;
    private String userZone;
    private int createdBy;
    /**
     * autoRefreshOn is the only boolean field. It goes into a Parcel as a single byte rather than
     * through a typed boolean write.
     */
    private boolean autoRefreshOn;
    private int autoRefreshMin;

    /**
     * Strings start as "" and ids as 0, so a fresh instance (no stored user) has no null fields.
     */
    public UserInfo() {
        accessToken = "";
        userId = 0;
        user = "";
        password = "";
        accountNo = 0;
        customerId = 0;
        roleId = 0;
        roleName = "";
        honorific = "";
        firstName = "";
        lastName = "";
        email = "";
        mobileNo = "";
        alternateMobileNo = "";
        phoneNo = "";
        address = "";
        countryId = 0;
        country = "";
        stateId = 0;
        state = "";
        cityId = 0;
        city = "";
        userZoneId = 0;
        userZone = "";
        createdBy = 0;
        autoRefreshOn = false;
        autoRefreshMin = 0;
    }

    /**
     * Must read in the same order writeToParcel writes.
     */
    protected UserInfo(Parcel in) {
        // The reads mirror writeToParcel one for one: 27 values, with each string and int in the
        // same slot. A field that is added or reordered on one side only would shift every value
        // after it.
        accessToken = in.readString();
        userId = in.readInt();
        user = in.readString();
        password = in.readString();
        accountNo = in.readInt();
        customerId = in.readInt();
        roleId = in.readInt();
        roleName = in.readString();
        honorific = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        email = in.readString();
        mobileNo = in.readString();
        alternateMobileNo = in.readString();
        phoneNo = in.readString();
        address = in.readString();
        countryId = in.readInt();
        country = in.readString();
        stateId = in.readInt();
        state = in.readString();
        cityId = in.readInt();
        city = in.readString();
        userZoneId = in.readInt();
        userZone = in.readString();
        createdBy = in.readInt();
        // Any non-zero byte reads as true. writeToParcel writes only 1 or 0, so the value survives
        // the round trip unchanged.
        autoRefreshOn = in.readByte() != 0;
        autoRefreshMin = in.readInt();
    }

    /**
     * The platform calls this to rebuild a UserInfo from a Parcel, and newArray sizes typed arrays
     * of users.
     */
    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    /**
     * Returning zero declares that the Parcel carries no file descriptors, since every field is a
     * plain string, int or boolean.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(accessToken);
        dest.writeInt(userId);
        dest.writeString(user);
        dest.writeString(password);
        dest.writeInt(accountNo);
        dest.writeInt(customerId);
        dest.writeInt(roleId);
        dest.writeString(roleName);
        dest.writeString(honorific);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(email);
        dest.writeString(mobileNo);
        dest.writeString(alternateMobileNo);
        dest.writeString(phoneNo);
        dest.writeString(address);
        dest.writeInt(countryId);
        dest.writeString(country);
        dest.writeInt(stateId);
        dest.writeString(state);
        dest.writeInt(cityId);
        dest.writeString(city);
        dest.writeInt(userZoneId);
        dest.writeString(userZone);
        dest.writeInt(createdBy);
        // The boolean is stored as the byte 1 or 0. The Parcel constructor turns it back into a
        // boolean by testing for != 0.
        dest.writeByte((byte) (autoRefreshOn ? 1 : 0));
        dest.writeInt(autoRefreshMin);
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * ApiClient calls this on a freshly fetched profile so that the profile keeps the current
     * session's token when it replaces the current user.
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public int getUserId() {
        return userId;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public int getAccountNo() {
        return accountNo;
    }

    public int getCustomerId() {
        return customerId;
    }

    public int getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getHonorific() {
        return honorific;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public String getAlternateMobileNo() {
        return alternateMobileNo;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public String getAddress() {
        return address;
    }

    public int getCountryId() {
        return countryId;
    }

    public String getCountry() {
        return country;
    }

    public int getStateId() {
        return stateId;
    }

    public String getState() {
        return state;
    }

    public int getCityId() {
        return cityId;
    }

    public String getCity() {
        return city;
    }

    public int getUserZoneId() {
        return userZoneId;
    }

    public String getUserZone() {
        return userZone;
    }

    public int getCreatedBy() {
        return createdBy;
    }

    public boolean isAutoRefreshOn() {
        return autoRefreshOn;
    }

    /**
     * This changes only the local object. ApiClient.updateAutoRefresh sends the matching values to
     * the server, with minutes as a string and enabled as an int.
     */
    public void setAutoRefreshOn(boolean autoRefreshOn) {
        this.autoRefreshOn = autoRefreshOn;
    }

    public int getAutoRefreshMin() {
        return autoRefreshMin;
    }

    /**
     * The value is stored exactly as given, with no range check, so callers choose the interval
     * unit and its limits.
     */
    public void setAutoRefreshMin(int autoRefreshMin) {
        this.autoRefreshMin = autoRefreshMin;
    }
}
