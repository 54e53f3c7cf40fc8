/*
 * Keeps a report frequency as an integer id plus a string label and makes it Parcelable; a fresh
 * instance holds 0 and "", and CREATOR restores one from a Parcel through the protected
 * constructor.
 */
package com.belrilin.Models;

import android.os.Parcel;
import android.os.Parcelable;

public class ReportFreqInfo implements Parcelable {
    private int reportFrequencyId;
    private String reportFrequency;

    public ReportFreqInfo() {
        reportFrequencyId = 0;
        reportFrequency = "";
    }

    /**
     * The Parcel must hold an int followed by a string, exactly as writeToParcel below puts them;
     * any other order yields wrong values.
     */
    protected ReportFreqInfo(Parcel in) {
        reportFrequencyId = in.readInt();
        reportFrequency = in.readString();
    }

    public static final Creator<ReportFreqInfo> CREATOR = new Creator<ReportFreqInfo>() {
        @Override
        public ReportFreqInfo createFromParcel(Parcel in) {
            return new ReportFreqInfo(in);
        }

        @Override
        public ReportFreqInfo[] newArray(int size) {
            return new ReportFreqInfo[size];
        }
    };

    public int getReportFrequencyId() {
        return reportFrequencyId;
    }

    public void setReportFrequencyId(int reportFrequencyId) {
        this.reportFrequencyId = reportFrequencyId;
    }

    public String getReportFrequency() {
        return reportFrequency;
    }

    public void setReportFrequency(String reportFrequency) {
        this.reportFrequency = reportFrequency;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the int first and the string second to match the reading constructor.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(reportFrequencyId);
        parcel.writeString(reportFrequency);
    }
}
