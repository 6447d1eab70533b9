/*
 * Mutable model of one address-book contact: identity keys (contactId, lookupKey, secondaryKey),
 * display data such as name, photo, thumbnail and note, a starred flag, and sets of emails and
 * phone numbers. ContactCursorReader fills displayName, photo, starred and phoneNumbers from
 * cursor columns. It also sets lookupKey to the first number it reads, before whitespace is
 * stripped. equals compares by these keys, so lookupKey, and secondaryKey, must be filled before
 * contacts are compared or looked up in lists.
 */
package com.altarel.call.blacklist.callblockerfree.callerid.contacts;

import android.net.Uri;

import java.util.HashSet;
import java.util.Set;

/**
 * The Contact entity represents a single contact from the Android contacts database.
 */
public class Contact implements Cloneable {

    public static String FAVORITES = "Favorites";
    public static String FREQUENTS = "Frequents";
    public static String API_SEARCH = "api_search";
    public static String CONTACTBOOK_SEARCH = "contactbook_search";
    /**
     * Call type of a contact listed without any phone number.
     */
    public static int TYPE_NO_NUMBER = 1;

    public String primaryPhoneNumbers;
    public String secondaryKey;
    public String lookupKey;

    public String getSecondaryKey() {
        return secondaryKey;
    }

    public String getLookupKey() {
        return lookupKey;
    }

    public int inVisibleGroup;

    String accountType;
    String accountName;

    public boolean starred;

    public String contactId;

    public String strThumbnail;
    public String strPhoto;

    public Uri thumbnail;

    public String getDisplayName() {
        return displayName;
    }

    public boolean enabled = true;
    public boolean flagged;
    public String displayName;
    /**
     * note starts empty, so getNote returns "" rather than null unless setNote(null) is called.
     */
    public String note = "";

    public Contact()
    {

    }

    public Contact( String contactId ) { this.contactId = contactId; };

    public Uri photo;

    public int color = 0xFFFFFF;

    /**
     * These are sets, so repeated values collapse. ContactCursorReader strips whitespace before
     * adding a number, so "555 1234" and "5551234" read from two rows end up as one entry.
     */
    public Set<String> emails = new HashSet<String>();

    public Set<String> phoneNumbers = new HashSet<String>();

    public boolean isFlagged() {
        return flagged;
    }

    public String getContactId() {
        return contactId;
    }

    /**
     * Prints display and phone data only; contactId, lookupKey and secondaryKey are left out, so
     * two contacts with the same name and numbers print alike.
     */
    public String toString()
    {
        return "Contact{" +
                ", inVisibleGroup=" + inVisibleGroup +
                ", color=" + color +
                ", displayName='" + displayName + '\'' +
                ", starred=" + starred +
                ", photo=" + photo +
                ", strPhoto='" + strPhoto + '\'' +
                ", thumbnail=" + thumbnail +
                ", emails=" + emails +
                ", phoneNumbers=" + phoneNumbers +
                ", primaryPhoneNumbers='" + primaryPhoneNumbers + '\'' +
                '}';


    }



    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public void setStarred(boolean starred) {
        this.starred = starred;
    }

    String normalizedNumber;
    String displayLabel;

    public void setDisplayName(String strDisplayName) {
        this.displayName = strDisplayName;
    }

    public void setStrPhoto(String strPhoto) {
        this.strPhoto = strPhoto;
    }

    public boolean isStarred() {
        return starred;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getStrPhoto() {
        return strPhoto;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getPrimaryPhoneNumbers() {
        return primaryPhoneNumbers;
    }

    public void setDisplayLabel(String displayLabel) {
        this.displayLabel = displayLabel;
    }

    public String getNormalizedNumber() {
        return normalizedNumber;
    }

    public void setNormalizedNumber(String normalizedNumber) {
        this.normalizedNumber = normalizedNumber;
    }

    public void setPrimaryPhoneNumbers(String primaryPhoneNumbers) {
        this.primaryPhoneNumbers = primaryPhoneNumbers;
    }

    public String getNote() {
        return note;
    }

    public void setLookupKey(String lookupKey) {
        this.lookupKey = lookupKey;
    }

    public void setSecondaryKey(String secondaryKey) {
        this.secondaryKey = secondaryKey;
    }

    public void setStrThumbnail(String strThumbnail) {
        this.strThumbnail = strThumbnail;
    }

    public void setNote(String note) {
        this.note = note;
    }

    String email;
    int callType;
    boolean header;
    /**
     * The search text that matched this contact, kept for highlighting.
     */
    String matchedKey;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    public boolean hasHeader() {
        return header;
    }

    public void setMatchedKey(String matchedKey) {
        this.matchedKey = matchedKey;
    }

    public String getMatchedKey() {
        return matchedKey;
    }

    /**
     * Compares identity keys only. When this contact's secondaryKey is non-empty, the lookup keys
     * must match first and then the secondary keys decide; when it is empty, the lookup keys alone
     * decide. Example: (L1,S1) against (L1,S1) gives true, while (L1,S1) against (L2,S1) or
     * (L1,S2) gives false. This contact's secondaryKey and lookupKey must be non-null.
     */
    @Override
    public boolean equals(Object obj) {


        if (obj != null && obj instanceof Contact) {

                String key, otherKey;

                if (!getSecondaryKey().equals("")) {
                    // A non-empty secondary key only narrows the match: contacts with different
                    // lookup keys are unequal whatever their secondary keys.
                    if ( !getLookupKey().equals( ((Contact) obj).getLookupKey()) )
                    {
                        if ( getLookupKey().equals(((Contact) obj).getLookupKey() ))
                        {
                            return true;
                        }
                        return false;

                    }
                    else
                    {
                        key = getSecondaryKey();
                        otherKey = ((Contact) obj).getSecondaryKey();
                    }
                } else {
                    // Without a secondary key, contacts sharing a lookupKey are equal even if
                    // their contactIds differ. Because the cursor reader uses the first number as
                    // lookupKey, two contacts can match by number.
                    key = getLookupKey();
                    otherKey = ((Contact) obj).getLookupKey();
                }


                return (key.equals(otherKey));
            }


        return false;
    }

    /**
     * Shallow copy: the emails and phoneNumbers sets and the Uri fields are shared with the
     * original, so adding a number to the clone also adds it to the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
