package com.belrilin.Models;

/**
 * A report request of the history: its name, frequency and the start and end of its period, as
 * the server formats them.
 */
public class ReportInfo {
    private String reportName;
    private String frequency;
    private String startDateTime;
    private String endDateTime;

    public ReportInfo() {
        reportName = "";
        frequency = "";
        startDateTime = "";
        endDateTime = "";
    }

    public String getReportName() {
        return reportName;
    }

    public String getFrequency() {
        return frequency;
    }

    public String getStartDateTime() {
        return startDateTime;
    }

    public String getEndDateTime() {
        return endDateTime;
    }
}
