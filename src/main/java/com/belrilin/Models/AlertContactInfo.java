/*
 * Parcelable record for one alert contact. It holds names, email and SMS number, customer and
 * creator details, four timestamps kept as longs, and whether email and SMS are sent. It travels
 * between Android components through writeToParcel and the Parcel constructor, which must handle
 * the fields in exactly the same order. The no-argument constructor gives zeros, false and empty
 * strings. The full constructor and the setters store values as passed, nulls included.
 */
package com.belrilin.Models;

import android.os.Parcel;
import android.os.Parcelable;

public class AlertContactInfo implements Parcelable {
    private int id;
    private int alertId;
    private int sensorTypeId;
    private String firstName;
    private String middleName;
    private String lastName;
    /**
     * Each timestamp is stored as a separate long with no conversion here; the Utc variants are
     * their own fields, not computed from the others.
     */
    private long eDateTime;
    private long eDateTimeUtc;
    private long dateTime;
    private long dateTimeUtc;
    private String emailId;
    private String smsNo;
    private int customerId;
    private String customerName;
    private int createdBy;
    private String createdUser;
    private String aUniqueId;
    private boolean sendEmail;
    private boolean sendSms;
    private int contactId;

    /**
     * Strings start as "" rather than null, so a fresh instance returns no null strings from its
     * getters.
     */
    public AlertContactInfo() {
        this.id = 0;
        this.alertId = 0;
        this.sensorTypeId = 0;
        this.firstName = "";
        this.middleName = "";
        this.lastName = "";
        this.eDateTime = 0L;
        this.eDateTimeUtc = 0L;
        this.dateTime = 0L;
        this.dateTimeUtc = 0L;
        this.emailId = "";
        this.smsNo = "";
        this.customerId = 0;
        this.customerName = "";
        this.createdBy = 0;
        this.createdUser = "";
        this.aUniqueId = "";
        this.sendEmail = false;
        this.sendSms = false;
        this.contactId = 0;
    }

    /**
     * Takes twenty arguments in field-declaration order. Several adjacent ones share a type (four
     * longs, runs of Strings, two booleans), so swapped arguments still compile.
     */
    public AlertContactInfo(int id, int alertId, int sensorTypeId, String firstName, String middleName, String lastName, long eDateTime, long eDateTimeUtc, long dateTime, long dateTimeUtc, String emailId, String smsNo, int customerId, String customerName, int createdBy, String createdUser, String aUniqueId, boolean sendEmail, boolean sendSms, int contactId) {
        this.id = id;
        this.alertId = alertId;
        this.sensorTypeId = sensorTypeId;
        this.firstName = firstName;
        this.middleName = middleName;
        this.lastName = lastName;
        this.eDateTime = eDateTime;
        this.eDateTimeUtc = eDateTimeUtc;
        this.dateTime = dateTime;
        this.dateTimeUtc = dateTimeUtc;
        this.emailId = emailId;
        this.smsNo = smsNo;
        this.customerId = customerId;
        this.customerName = customerName;
        this.createdBy = createdBy;
        this.createdUser = createdUser;
        this.aUniqueId = aUniqueId;
        this.sendEmail = sendEmail;
        this.sendSms = sendSms;
        this.contactId = contactId;
    }

    /**
     * Reads in the order writeToParcel writes: three ints, three strings, four longs, two strings,
     * an int, a string, an int, two strings, two bytes, an int. A new field must be inserted at
     * the same position in both methods.
     */
    protected AlertContactInfo(Parcel in) {
        id = in.readInt();
        alertId = in.readInt();
        sensorTypeId = in.readInt();
        firstName = in.readString();
        middleName = in.readString();
        lastName = in.readString();
        eDateTime = in.readLong();
        eDateTimeUtc = in.readLong();
        dateTime = in.readLong();
        dateTimeUtc = in.readLong();
        emailId = in.readString();
        smsNo = in.readString();
        customerId = in.readInt();
        customerName = in.readString();
        createdBy = in.readInt();
        createdUser = in.readString();
        aUniqueId = in.readString();
        // Any non-zero byte reads as true, which matches the 1 or 0 that writeToParcel writes.
        sendEmail = in.readByte() != 0;
        sendSms = in.readByte() != 0;
        contactId = in.readInt();
    }

    /**
     * The platform uses this to rebuild single instances and arrays from a Parcel, for example
     * when the object is passed in an Intent or Bundle. It must be a public static field named
     * CREATOR.
     */
    public static final Creator<AlertContactInfo> CREATOR = new Creator<AlertContactInfo>() {
        @Override
        public AlertContactInfo createFromParcel(Parcel in) {
            return new AlertContactInfo(in);
        }

        @Override
        public AlertContactInfo[] newArray(int size) {
            return new AlertContactInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 declares that the parceled data holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any change in order or type here must be mirrored in the Parcel constructor; a mismatch
        // shifts every later read.
        dest.writeInt(id);
        dest.writeInt(alertId);
        dest.writeInt(sensorTypeId);
        dest.writeString(firstName);
        dest.writeString(middleName);
        dest.writeString(lastName);
        dest.writeLong(eDateTime);
        dest.writeLong(eDateTimeUtc);
        dest.writeLong(dateTime);
        dest.writeLong(dateTimeUtc);
        dest.writeString(emailId);
        dest.writeString(smsNo);
        dest.writeInt(customerId);
        dest.writeString(customerName);
        dest.writeInt(createdBy);
        dest.writeString(createdUser);
        dest.writeString(aUniqueId);
        // Example: sendEmail true and sendSms false write the bytes 1 then 0.
        dest.writeByte((byte) (sendEmail ? 1 : 0));
        dest.writeByte((byte) (sendSms ? 1 : 0));
        dest.writeInt(contactId);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAlertId() {
        return alertId;
    }

    public void setAlertId(int alertId) {
        this.alertId = alertId;
    }

    public int getSensorTypeId() {
        return sensorTypeId;
    }

    public void setSensorTypeId(int sensorTypeId) {
        this.sensorTypeId = sensorTypeId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public long geteDateTime() {
        return eDateTime;
    }

    public void seteDateTime(long eDateTime) {
        this.eDateTime = eDateTime;
    }

    public long geteDateTimeUtc() {
        return eDateTimeUtc;
    }

    public void seteDateTimeUtc(long eDateTimeUtc) {
        this.eDateTimeUtc = eDateTimeUtc;
    }

    public long getDateTime() {
        return dateTime;
    }

    public void setDateTime(long dateTime) {
        this.dateTime = dateTime;
    }

    public long getDateTimeUtc() {
        return dateTimeUtc;
    }

    public void setDateTimeUtc(long dateTimeUtc) {
        this.dateTimeUtc = dateTimeUtc;
    }

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public String getSmsNo() {
        return smsNo;
    }

    public void setSmsNo(String smsNo) {
        this.smsNo = smsNo;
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

    public int getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(int createdBy) {
        this.createdBy = createdBy;
    }

    public String getCreatedUser() {
        return createdUser;
    }

    public void setCreatedUser(String createdUser) {
        this.createdUser = createdUser;
    }

    public String getaUniqueId() {
        return aUniqueId;
    }

    public void setaUniqueId(String aUniqueId) {
        this.aUniqueId = aUniqueId;
    }

    public boolean isSendEmail() {
        return sendEmail;
    }

    public void setSendEmail(boolean sendEmail) {
        this.sendEmail = sendEmail;
    }

    public boolean isSendSms() {
        return sendSms;
    }

    public void setSendSms(boolean sendSms) {
        this.sendSms = sendSms;
    }

    public int getContactId() {
        return contactId;
    }

    public void setContactId(int contactId) {
        this.contactId = contactId;
    }
}
