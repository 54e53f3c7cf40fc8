/*
 * Pairs an integer quick-option id with a search-mode string and makes the pair Parcelable so it
 * can travel in an Intent or Bundle; the no-argument constructor starts them at 0 and "", and
 * CREATOR rebuilds an instance through the protected constructor.
 */
package com.belrilin.Models;

import android.os.Parcel;
import android.os.Parcelable;

public class QuickOptionInfo implements Parcelable {
    private int quickOptionId;
    private String quickOptionSearchMode;

    public QuickOptionInfo() {
        quickOptionId = 0;
        quickOptionSearchMode = "";
    }

    /**
     * Reads the int before the string because writeToParcel writes them in that order; swapping
     * them would misread the Parcel.
     */
    protected QuickOptionInfo(Parcel in) {
        quickOptionId = in.readInt();
        quickOptionSearchMode = in.readString();
    }

    public static final Creator<QuickOptionInfo> CREATOR = new Creator<QuickOptionInfo>() {
        @Override
        public QuickOptionInfo createFromParcel(Parcel in) {
            return new QuickOptionInfo(in);
        }

        @Override
        public QuickOptionInfo[] newArray(int size) {
            return new QuickOptionInfo[size];
        }
    };

    public int getQuickOptionId() {
        return quickOptionId;
    }

    public void setQuickOptionId(int quickOptionId) {
        this.quickOptionId = quickOptionId;
    }

    public String getQuickOptionSearchMode() {
        return quickOptionSearchMode;
    }

    public void setQuickOptionSearchMode(String quickOptionSearchMode) {
        this.quickOptionSearchMode = quickOptionSearchMode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(quickOptionId);
        dest.writeString(quickOptionSearchMode);
    }
}
