/*
 * Holds a report type as an integer id and a name string, defaulting to 0 and "", and implements
 * Parcelable so Android can rebuild copies through CREATOR.
 */
package com.belrilin.Models;

import android.os.Parcel;
import android.os.Parcelable;

public class ReportTypeInfo implements Parcelable {
    private int reportTypeId;
    private String reportName;

    public ReportTypeInfo() {
        reportTypeId = 0;
        reportName = "";
    }

    /**
     * Reads the id before the name, the same order writeToParcel uses; both must stay in step or
     * the fields come back misaligned.
     */
    protected ReportTypeInfo(Parcel in) {
        reportTypeId = in.readInt();
        reportName = in.readString();
    }

    public static final Creator<ReportTypeInfo> CREATOR = new Creator<ReportTypeInfo>() {
        @Override
        public ReportTypeInfo createFromParcel(Parcel in) {
            return new ReportTypeInfo(in);
        }

        @Override
        public ReportTypeInfo[] newArray(int size) {
            return new ReportTypeInfo[size];
        }
    };

    public int getReportTypeId() {
        return reportTypeId;
    }

    public void setReportTypeId(int reportTypeId) {
        this.reportTypeId = reportTypeId;
    }

    public String getReportName() {
        return reportName;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    /**
     * No file descriptors are held, so the flags value is 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(reportTypeId);
        dest.writeString(reportName);
    }
}
