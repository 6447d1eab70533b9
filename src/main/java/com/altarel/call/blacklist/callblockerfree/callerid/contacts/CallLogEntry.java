package com.altarel.call.blacklist.callblockerfree.callerid.contacts;

import android.net.Uri;

import java.util.ArrayList;

/**
 * Plain holder for one call log row's contact details. Nothing is defaulted, so object fields stay
 * null, recordId stays 0 and the flags stay false until set.
 */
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
     * Keeps the caller's list itself, so later changes to that list show through getPhoneNumbers.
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
     * Shallow copy from Object.clone. The clone shares the same phoneNumbers list and photoUri, so
     * editing the list through one copy changes the other.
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
}
