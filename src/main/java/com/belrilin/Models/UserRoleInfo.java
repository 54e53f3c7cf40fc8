/*
 * Wraps a user role's int id and name as a Parcelable so it can be handed between Android
 * components. writeToParcel writes the id and then the name, the Parcel constructor reads them in
 * that order, and CREATOR is how Android invokes that constructor. A new instance starts at id
 * zero with an empty name.
 */
package com.belrilin.Models;

import android.os.Parcel;
import android.os.Parcelable;

public class UserRoleInfo implements Parcelable {

    public static final Creator<UserRoleInfo> CREATOR = new Creator<UserRoleInfo>() {
        @Override
        public UserRoleInfo createFromParcel(Parcel in) {
            return new UserRoleInfo(in);
        }

        @Override
        public UserRoleInfo[] newArray(int size) {
            return new UserRoleInfo[size];
        }
    };
    private int userRoleId;
    private String userRoleName;

    public UserRoleInfo() {
        userRoleId = 0;
        userRoleName = "";
    }

    protected UserRoleInfo(Parcel in) {
        userRoleId = in.readInt();
        userRoleName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(userRoleId);
        dest.writeString(userRoleName);
    }

    @Override
    public int describeContents() {
        // Zero means no file descriptors are inside, which holds because the contents are just an
        // int and a string.
        return 0;
    }

    public int getUserRoleId() {
        return userRoleId;
    }

    public void setUserRoleId(int userRoleId) {
        this.userRoleId = userRoleId;
    }

    public String getUserRoleName() {
        return userRoleName;
    }

    public void setUserRoleName(String userRoleName) {
        this.userRoleName = userRoleName;
    }
}
