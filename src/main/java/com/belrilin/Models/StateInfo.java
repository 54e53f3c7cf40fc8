/*
 * Carries a state's id and name, plus the id of the country it belongs to, across Android
 * components as a Parcel. CREATOR rebuilds an instance through the Parcel constructor, which reads
 * the three values back in the order writeToParcel wrote them.
 */
package com.belrilin.Models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable holder for a state's id and name and the id of its country.
 */
public class StateInfo implements Parcelable {
    private int stateId;
    private String stateName;
    private int countryId;

    public StateInfo() {
        stateId = 0;
        stateName = "";
        countryId = 0;
    }

    /**
     * Must read in the same order writeToParcel writes.
     */
    protected StateInfo(Parcel in) {
        stateId = in.readInt();
        stateName = in.readString();
        // countryId comes last on both sides, so a new field must be appended at the same position
        // in writeToParcel and in this constructor.
        countryId = in.readInt();
    }

    public static final Creator<StateInfo> CREATOR = new Creator<StateInfo>() {
        @Override
        public StateInfo createFromParcel(Parcel in) {
            return new StateInfo(in);
        }

        @Override
        public StateInfo[] newArray(int size) {
            return new StateInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(stateId);
        dest.writeString(stateName);
        dest.writeInt(countryId);
    }

    public int getStateId() {
        return stateId;
    }

    public String getStateName() {
        return stateName;
    }

    public int getCountryId() {
        return countryId;
    }
}
