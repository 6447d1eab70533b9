/*
 * Mutable holder for one row of a call history list, mixing contact details (name, company,
 * numbers, photo) with call details (date, type, duration and time text). Besides a plain call, a
 * row can be a section header or an ad, flagged by isHeader and isAd, and one row can carry a run
 * of grouped calls through its callTypes list. Values are set one at a time through setters after
 * construction, and nothing is derived or checked. Each getter therefore returns exactly what was
 * last set, or null, 0 or false if nothing was.
 */
package com.altarel.call.blacklist.callblockerfree.callerid.contacts;

import android.net.Uri;

import java.util.ArrayList;

public class CallLogEntry implements Cloneable {

    private String name;
    private String phone;
    private String company;
    private String title;
    private String address;
    private String nickname;
    private String email;
    private String website;
    private String note;
    private Uri photoUri;
    private long recordId;
    private ArrayList<String> phoneNumbers;
    private boolean primary;
    private boolean hidden;
    private String formattedNumber;
    private long date;
    private String callType;
    private String duration;
    private String durationText;
    private ArrayList<String> callTypes;
    private String countryCode;
    private String photoPath;
    private String callTime;
    private boolean header;
    private boolean ad;
    private String imageUrl;
    private String callerName;

    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    public void setPhotoUri(Uri photoUri) {
        this.photoUri = photoUri;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The list is stored as passed, not copied, so later changes the caller makes to it show
     * through getPhoneNumbers.
     */
    public void setPhoneNumbers(ArrayList<String> phoneNumbers) {
        this.phoneNumbers = phoneNumbers;
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    public boolean isHidden() {
        return hidden;
    }

    public String getTitle() {
        return title;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<String> getPhoneNumbers() {
        return phoneNumbers;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * Shallow copy through Object.clone: each field is copied by reference, so the clone shares
     * the phoneNumbers and callTypes lists with the original, and adding to one entry's list
     * changes the other's too. CloneNotSupportedException cannot arise here because the class
     * implements Cloneable.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public boolean isPrimary() {
        return primary;
    }

    public String getName() {
        return name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getNickname() {
        return nickname;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCompany() {
        return company;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public Uri getPhotoUri() {
        return photoUri;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getAddress() {
        return address;
    }

    public long getRecordId() {
        return recordId;
    }

    public String getWebsite() {
        return website;
    }

    public String getNote() {
        return note;
    }

    public void setFormattedNumber(String formattedNumber) {
        this.formattedNumber = formattedNumber;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getDate() {
        return date;
    }

    /**
     * "Outgoing", "Incoming", "Missed" or empty.
     */
    public void setCallType(String callType) {
        this.callType = callType;
    }

    /**
     * Returns the value stored by setCallType; the getter and setter names differ.
     */
    public String getType() {
        return callType;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getDuration() {
        return duration;
    }

    public void setDurationText(String durationText) {
        this.durationText = durationText;
    }

    public String getDurationText() {
        return durationText;
    }

    /**
     * The call types of a run of calls grouped on this entry, one per call.
     */
    public void setCallTypes(ArrayList<String> callTypes) {
        this.callTypes = callTypes;
    }

    /**
     * Returns the stored list itself, not a copy, so its size is the number of grouped calls on
     * this row.
     */
    public ArrayList<String> getCallTypes() {
        return callTypes;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    /**
     * setTimeText sets the text that getCallTime returns.
     */
    public void setTimeText(String callTime) {
        this.callTime = callTime;
    }

    public String getCallTime() {
        return callTime;
    }

    /**
     * Marks the row as a section header rather than a call.
     */
    public void setHeader(boolean header) {
        this.header = header;
    }

    public boolean isHeader() {
        return header;
    }

    public boolean isAd() {
        return ad;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getCallerName() {
        return callerName;
    }
}
