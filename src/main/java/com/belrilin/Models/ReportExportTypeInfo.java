/*
 * Holds an export type as an integer id and a string, built empty by the no-argument constructor
 * and filled through setters, and implements Parcelable so Android can copy it between components
 * through CREATOR and writeToParcel.
 */
package com.belrilin.Models;

import android.os.Parcel;
import android.os.Parcelable;

public class ReportExportTypeInfo implements Parcelable {
    private int reportExportTypeId;
    private String reportExportType;

    public ReportExportTypeInfo() {
        reportExportTypeId = 0;
        reportExportType = "";
    }

    /**
     * Rebuilds the object by reading the id and then the string, mirroring the write order in
     * writeToParcel; the two sides must change together.
     */
    protected ReportExportTypeInfo(Parcel in) {
        reportExportTypeId = in.readInt();
        reportExportType = in.readString();
    }

    public static final Creator<ReportExportTypeInfo> CREATOR = new Creator<ReportExportTypeInfo>() {
        @Override
        public ReportExportTypeInfo createFromParcel(Parcel in) {
            return new ReportExportTypeInfo(in);
        }

        @Override
        public ReportExportTypeInfo[] newArray(int size) {
            return new ReportExportTypeInfo[size];
        }
    };

    public int getReportExportTypeId() {
        return reportExportTypeId;
    }

    public void setReportExportTypeId(int reportExportTypeId) {
        this.reportExportTypeId = reportExportTypeId;
    }

    public String getReportExportType() {
        return reportExportType;
    }

    public void setReportExportType(String reportExportType) {
        this.reportExportType = reportExportType;
    }

    /**
     * Returns 0 because nothing here is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(reportExportTypeId);
        dest.writeString(reportExportType);
    }
}
