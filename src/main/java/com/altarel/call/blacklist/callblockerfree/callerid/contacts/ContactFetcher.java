/*
 * Reads the device address book through the Android contacts provider and turns its rows into
 * Contact objects and labelled detail lists. fetchContacts walks every aggregate contact and takes
 * its first phone row. splitPhoneNumber splits that number into a country code and a national
 * part, and the contact is sorted into primary, favorite and remaining lists, which are saved as
 * JSON through PreferenceManager while a ContactListener is told of progress. getStarredContacts
 * merges starred Data rows by contact id through addContactFromCursor and returns them sorted with
 * NameComparator. The other methods query the phones, emails, postal addresses and account of one
 * contact id, or set its starred flag.
 */
package com.altarel.call.blacklist.callblockerfree.callerid.contacts;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.altarel.call.blacklist.callblockerfree.callerid.app.ContextHolder;
import com.altarel.call.blacklist.callblockerfree.callerid.utils.CallUtils;
import com.altarel.call.blacklist.callblockerfree.callerid.utils.PreferenceManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactFetcher {

    private final Context context;
    /**
     * Scratch value shared by getNumbersByType and getPhones, overwritten for every phone row
     * read, so after a call it holds the last row's number; displayName and photoUri below follow
     * the same rule.
     */
    public String phoneNumber = "";
    public String displayName = "";
    public String photoUri = "";
    /**
     * Primary list built by fetchContacts; it is replaced with a new list at the start of each
     * fetch, as are the favorite and remaining lists.
     */
    ArrayList<Contact> contacts;
    private ArrayList<Contact> favoriteContacts;
    private ArrayList<Contact> remainingContacts;
    private final ContextHolder contactStore;
    /**
     * Runtime generic type of List<Contact>, in the form Gson takes when reading a JSON array back
     * into typed Contact objects.
     */
    Type listType = new com.google.gson.reflect.TypeToken<List<Contact>>() {
    }.getType();
    /**
     * Digits-only numbers already placed during the current fetchContacts run; used to send later
     * contacts with the same number to the remaining list.
     */
    ArrayList<String> processedNumbers = new ArrayList<>();

    /**
     * The stored context supplies the ContentResolver for every query in this class.
     */
    public ContactFetcher(Context context) {
        this.context = context;

        contactStore = new ContextHolder(context);
    }


    /**
     * Sets the contact's normalized national number and its country code (secondary key). Example:
     * "+441234567890" parses to code "44" and number "1234567890". With a preferred code of "91",
     * "919876543210" becomes "91" and "9876543210".
     */
    private void splitPhoneNumber(Contact contact, String phoneNumber) {
        // A single leading trunk zero is dropped first, so "0123456" continues as "123456".
        if (phoneNumber.startsWith("0")) {
            phoneNumber = phoneNumber.substring(1, phoneNumber.length());
        }
        // This runs after the zero check, so it only sees input that begins with "+0" on entry;
        // both characters are removed.
        if (phoneNumber.startsWith("+0")) {
            phoneNumber = phoneNumber.substring(2, phoneNumber.length());
        }
        // Numbers in international form are left to libphonenumber. The empty region works here
        // because the "+" prefix carries the country code.
        if (phoneNumber.startsWith("+")) {
            try {
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                Phonenumber.PhoneNumber phoneNo = phoneUtil.parse(phoneNumber.trim(), "");
                String code = String.valueOf(phoneNo.getCountryCode());
                contact.setNormalizedNumber(String.valueOf(phoneNo.getNationalNumber()).replaceAll("[^0-9]", ""));
                contact.setSecondaryKey(code);
                return;
            } catch (NumberParseException e) {
                // On a parse failure only the digits are kept, and control falls through to the
                // default code assignment at the end.
                System.err.println("NumberParseException was thrown: " + e.toString());
                phoneNumber = phoneNumber.replaceAll("[^0-9]", "");
            }
        } else if (phoneNumber.startsWith(PreferenceManager.getCountryCode())) {
            String tempNumber = phoneNumber.replaceAll("[^0-9]", "");
            String code = "";
            // The leading country code is cut off when the number is longer than the national length,
            // and always for countries whose national length is not listed here.
            if ((PreferenceManager.getCountryCode().equals("91") && tempNumber.length() > 10) ||
                    (PreferenceManager.getCountryCode().equals("95") && tempNumber.length() > 8) ||
                    (PreferenceManager.getCountryCode().equals("298") && tempNumber.length() > 5) ||
                    (PreferenceManager.getCountryCode().equals("233") && tempNumber.length() > 9) ||
                    (PreferenceManager.getCountryCode().equals("39") && tempNumber.length() > 10) ||
                    !(PreferenceManager.getCountryCode().equals("91") ||
                            PreferenceManager.getCountryCode().equals("95") ||
                            PreferenceManager.getCountryCode().equals("298") ||
                            PreferenceManager.getCountryCode().equals("233") ||
                            PreferenceManager.getCountryCode().equals("39"))) {
                // Example for a code outside the listed set, such as "1": "15551234567" gives code
                // "1" and number "5551234567". The code is always cut in that case, whatever the
                // length.
                code = tempNumber.substring(0, PreferenceManager.getCountryCode().length());
                phoneNumber = tempNumber.substring(PreferenceManager.getCountryCode().length(), tempNumber.length());
            } else {
                // Example with code "91": "9123456789" has only 10 digits, so it is treated as a
                // national number that happens to start with 91 and is kept whole.
                code = PreferenceManager.getCountryCode();
                phoneNumber = tempNumber;
            }
            contact.setSecondaryKey(code);
            contact.setNormalizedNumber(phoneNumber);
            return;
        } else {
            // Non-digits are dropped so only the national digits are stored.
            phoneNumber = phoneNumber.replaceAll("[^0-9]", "");
        }
        // Reached from the plain national branch and from a failed international parse; the
        // preferred country code is then taken as the number's code.
        contact.setNormalizedNumber(phoneNumber);
        contact.setSecondaryKey(PreferenceManager.getCountryCode());
    }

    /**
     * Returns contacts with at least one starred Data row, one Contact per contact id, sorted by
     * display name. Rows of the same contact are merged through the contentList map, so each
     * Contact can collect several phone numbers.
     */
    public ArrayList<Contact> getStarredContacts() {
        HashMap<String, Contact> contentList = new HashMap<String, Contact>();
        ContentResolver resolver = context.getContentResolver();
        String projections[] = new String[]{ContactsContract.Data._ID, ContactsContract.Data.DISPLAY_NAME,
                ContactsContract.Data.STARRED};
        String selection = ContactsContract.Data.STARRED + "='1'";
        // The projection array above is not passed; a null projection returns every column, which
        // is why TIMES_CONTACTED and the other columns read below resolve.
        Cursor cursor = resolver.query(
                ContactsContract.Data.CONTENT_URI,
                null,
                selection,
                null,
                null
        );
        // On an empty cursor isAfterLast is already true, so the loop is skipped and an empty list
        // is returned.
        cursor.moveToFirst();
        int cIdIdx = cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID);
        int dNameIdx = cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME);
        int starredIdx = cursor.getColumnIndex(ContactsContract.Data.STARRED);
        int photoIdx = cursor.getColumnIndex(ContactsContract.Data.PHOTO_URI);
        int typeIdx = cursor.getColumnIndex(ContactsContract.Data.MIMETYPE);
        int phoneNoIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
        int callCountIdx = cursor.getColumnIndex(ContactsContract.Data.TIMES_CONTACTED);
        int callTimeIdx = cursor.getColumnIndex(ContactsContract.Data.LAST_TIME_CONTACTED);
        while (!cursor.isAfterLast()) {
            String id = cursor.getString(cIdIdx);
            Contact c = contentList.get(id);
            String calltimes = cursor.getString(callCountIdx);
            String callTime = cursor.getString(callTimeIdx);
            String lastTime = CallUtils.formatTimestamp(callTime, "MMM dd, yyyy hh:mm a");
            // A row passes when it is starred, or when it has a positive contact count and a
            // last-contact time that formats to a non-null string.
            int countCall = Integer.parseInt(calltimes);
            if (cursor.getInt(starredIdx) != 0 || (countCall > 0 && lastTime != null)) {
                addContactFromCursor(c, id, cursor, contentList, dNameIdx, starredIdx, photoIdx, typeIdx, phoneNoIdx);
            }
            cursor.moveToNext();
        }
        cursor.close();
        return this.toSortedList(contentList);
    }

    /**
     * Copies the map values into a new list and sorts them case-insensitively by display name; the
     * map's own order is discarded. A null map gives null rather than an empty list.
     */
    public ArrayList<Contact> toSortedList(HashMap<String, Contact> contactList) {
        if (contactList == null) {
            return null;
        }
        ArrayList<Contact> contacts = new ArrayList<Contact>(contactList.size());
        for (Map.Entry<String, Contact> entry : contactList.entrySet()) {
            contacts.add(entry.getValue());
        }
        Log.e("TAG", "asList: " + contacts.size());
        Collections.sort(contacts, new NameComparator());
        return contacts;
    }

    /**
     * Groups one contact's phone numbers by their provider TYPE code, with each number reduced to
     * its national digits. Any exception ends the walk and returns what was grouped up to that
     * row.
     */
    public HashMap<Integer, ArrayList<String>> getNumbersByType(Context context, String contactId) {
        HashMap<Integer, ArrayList<String>> numbersByType = new HashMap<>();
        Cursor phones = null;
        try {
            phones = context.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                    new String[]{String.valueOf(contactId)}, null);
            System.out.println(">>> number is 33::::" + phones.getCount());
            if (phones.moveToFirst()) {
                do {
                    phoneNumber = "";
                    displayName = "";
                    photoUri = "";
                    phoneNumber = phones.getString(
                            phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    int type = phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                    displayName = phones.getString(
                            phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        photoUri = phones.getString(
                                phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
                    } else {
                        photoUri = "";
                    }
                    PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                    try {
                        // Parses with the preferred country code as the region; if parsing fails,
                        // only the digits of the raw number are kept.
                        phoneNumber = String.valueOf(
                                phoneUtil.parse(phoneNumber.trim(), PreferenceManager.getCountryCode()).getNationalNumber())
                                .replaceAll("[^0-9]", "");
                    } catch (NumberParseException e) {
                        e.printStackTrace();
                        phoneNumber = phoneNumber.replaceAll("[^0-9]", "");
                    }
                    System.out.println(">>> number is 44::::" + phoneNumber);
                    ArrayList<String> list;
                    // Numbers sharing a type are appended in cursor order. Example: two mobile
                    // rows produce one entry for the mobile type holding both numbers.
                    if (numbersByType.containsKey(type)) {
                        list = numbersByType.get(type);
                        if (list == null) {
                            list = new ArrayList<>();
                        }
                        list.add(phoneNumber);
                    } else {
                        list = new ArrayList<>();
                        list.add(phoneNumber);
                    }
                    numbersByType.put(type, list);
                } while (phones.moveToNext());
            }
        } catch (Exception e) {

        } finally {
            if (phones != null) {
                phones.close();
            }
        }
        return numbersByType;
    }

    /**
     * Copies the account name and type of the first raw contact that belongs to the given
     * aggregate id. When a contact is merged from several accounts, only the first row's account
     * is kept. An empty result leaves the contact unchanged.
     */
    public void fillAccountInfo(Context context, Contact contact, String id) {
        Cursor c = null;
        try {
            c = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
                    new String[]{ContactsContract.RawContacts.ACCOUNT_NAME, ContactsContract.RawContacts.ACCOUNT_TYPE},
                    ContactsContract.RawContacts.CONTACT_ID + "=?",
                    new String[]{id},
                    null);
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                contact.setAccountName(c.getString(c.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_NAME)));
                contact.setAccountType(c.getString(c.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_TYPE)));
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

    }

    /**
     * Merges one Data row into contactList under its contact id. A new Contact is only stored when
     * its display name is non-empty and the row is a phone row. For any other row type the method
     * returns without storing, so a later phone row for the same id creates the Contact again.
     */
    public void addContactFromCursor(
            Contact c,
            String id,
            Cursor cursor,
            HashMap<String, Contact> contactList,
            int dNameIdx,
            int starredIdx,
            int photoIdx,
            int typeIdx,
            int phoneNoIdx) {
        if (c == null) {
            c = new Contact(id);
            // Name, starred flag and photo are read only when the Contact is first created; later
            // rows of the same contact only add phone data.
            ContactCursorReader.readDisplayName(cursor, c, dNameIdx);
            ContactCursorReader.readStarred(cursor, c, starredIdx);
            ContactCursorReader.readPhotoUri(cursor, c, photoIdx);
            String contactName = cursor.getString(dNameIdx);
            if (contactName != null && !contactName.isEmpty()) {
                String type = cursor.getString(typeIdx);

                switch (type) {
                    case ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE:
                        ContactCursorReader.readPhoneNumber(cursor, c, phoneNoIdx);
                        break;
                    default:
                        return;
                }

                contactList.put(id, c);
                System.out.println("\tsub(" + id + "): " + contactName + " - " + c.phoneNumbers);
            }
        } else {
            // For a Contact that already exists, phone rows add their number and any other MIME
            // type is ignored.
            String type = cursor.getString(typeIdx);
            switch (type) {
                case ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE:
                    ContactCursorReader.readPhoneNumber(cursor, c, phoneNoIdx);
                    break;
            }
        }
    }

    /**
     * Orders Contacts by display name, ignoring case; if either side is null, the pair compares as
     * equal.
     */
    public class NameComparator implements Comparator {

        @Override
        public int compare(Object a, Object b) {
            return compareContacts((Contact) a, (Contact) b);
        }

        public int compareContacts(Contact a, Contact b) {
            if (a != null && b != null) {
                return a.displayName.compareToIgnoreCase(b.displayName);
            } else {
                return 0;
            }
        }
    }

    /**
     * Rebuilds the three contact lists from the provider, saves them as JSON, marks contacts as
     * synced and calls onComplete at the end, even when the query returns no cursor. Each contact
     * with a phone is read from its own phone query, one per aggregate row.
     */
    public void fetchContacts(ContactListener contactListener) {
        Uri baseUri = ContactsContract.Contacts.CONTENT_URI;
        Uri basePhoneUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        contacts = new ArrayList<>();
        remainingContacts = new ArrayList<>();
        favoriteContacts = new ArrayList<>();
        processedNumbers = new ArrayList<>();
        final String FILTER = ContactsContract.Contacts.DISPLAY_NAME;
        // Sorting by the upper-cased name puts the aggregate rows in case-insensitive alphabetical
        // order, and the listener's position follows that order.
        final String ORDER = "upper(" + FILTER + ") ASC";
        ContentResolver cr = context.getContentResolver();
        Cursor c = cr.query(baseUri, null, null, null, ORDER);
        if (c != null) {
            if (c.getCount() != 0) {
                // The loop index doubles as the progress position given to the listener, with the
                // total row count as its maximum.
                for (int i = 0; i < c.getCount(); i++) {
                    c.moveToPosition(i);
                    String name = "";
                    String phoneNumber = "";
                    String photoUri = "";
                    String id = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
                    name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    long hasPhone = Long.parseLong(c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)));
                    // contacts without a number are only kept when they have no name either
                    if (hasPhone <= 0 && name != null) {
                        if (!name.equalsIgnoreCase("")) {
                            continue;
                        }
                    }
                    // Only the first phone row of each contact is used, so a contact with several
                    // numbers appears once, under the number the phone query returns first.
                    if (hasPhone > 0) {
                        Cursor pCur = null;
                        try {
                            final String FILTER_PHONE = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?";
                            final String ORDER_PHONE = "upper(" + ContactsContract.Contacts.DISPLAY_NAME + ") ASC";
                            pCur = cr.query(
                                    basePhoneUri,
                                    null,
                                    FILTER_PHONE,
                                    new String[]{id},
                                    ORDER_PHONE);
                            if (pCur != null && pCur.getCount() != 0) {
                                pCur.moveToFirst();
                                id = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                                name = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                                phoneNumber = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                // The starred flag comes from the aggregate contact cursor, not
                                // from the phone row.
                                boolean starred = c.getInt(c.getColumnIndex("starred")) != 0;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                    photoUri = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
                                } else {
                                    photoUri = "";
                                }
                                // A phone row with a null number creates no Contact and sends no
                                // progress callback.
                                if (phoneNumber != null) {
                                        Contact contact = new Contact();
                                        contact.setContactId(id);
                                        contact.setDisplayName(name);
                                        // The lookup key holds the raw number as stored; the
                                        // digits-only form used for de-duplication is derived from
                                        // it below.
                                        contact.setLookupKey(phoneNumber);
                                        contact.setStarred(starred);
                                        contact.setStrPhoto(photoUri);
                                        contact.setEmail("");
                                        contact.setNote("");
                                    Log.d("FetchContacts", "fastestContactRead: " + name);
                                        try {
                                            String tempNumber = contact.getLookupKey().replaceAll("[^0-9]", "");
                                            // processedNumbers starts empty on each call, so a number
                                            // seen before in this fetch goes to the remaining list.
                                            if (processedNumbers.contains(tempNumber)) {
                                                remainingContacts.add(contact);
                                            } else {
                                                processedNumbers.add(tempNumber);
                                                splitPhoneNumber(contact, phoneNumber);
                                            // Contact equality comes from Contact itself. A
                                            // normalized number of 14 or more digits, which can
                                            // come from a failed parse that keeps every digit,
                                            // also goes to the remaining list.
                                            if (contacts.contains(contact) || (contact.normalizedNumber.length() >= 14)) {
                                                remainingContacts.add(contact);
                                            } else {
                                                contacts.add(contact);
                                                if (starred) {
                                                    favoriteContacts.add(contact);
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        }
                                    // The listener is called for each contact with a non-null
                                    // number, whichever list it went to, and also when number
                                    // splitting threw and the contact was not placed in any list.
                                    if (contactListener != null) {
                                        contactListener.onContactLoaded(contact, i, c.getCount());
                                    }
                                    }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (pCur != null) {
                                pCur.close();
                            }
                        }
                    } else {
                        // Reached only for contacts without a phone whose name is null or empty,
                        // as set by the skip rule above; they are tagged TYPE_NO_NUMBER and given
                        // their account details.
                        Contact contact = new Contact();
                        contact.setCallType(Contact.TYPE_NO_NUMBER);
                        contact.setDisplayName(name);
                        contact.setContactId(id);
                        contact.setEmail("");
                        contact.setNote("");
                        fillAccountInfo(context, contact, id);
                        remainingContacts.add(contact);
                    }
                }
                // The favorite list holds the starred contacts of the primary list.
                PreferenceManager.setContactList(new com.google.gson.Gson().toJson(contacts));
                PreferenceManager.setFavoriteContacts(new com.google.gson.Gson().toJson(favoriteContacts));
                PreferenceManager.setOtherContacts(new com.google.gson.Gson().toJson(remainingContacts));
            } else {
                // With no contacts, only the empty primary list is written; the favorite and other
                // keys keep whatever they held before.
                PreferenceManager.setContactList(new com.google.gson.Gson().toJson(contacts));
            }
            // The synced flag is set whenever the query returned a cursor, including when it held
            // no rows.
            PreferenceManager.setContactSynced(true);
        }
        if (c != null) {
            c.close();
        }
        if (contactListener != null) {
            contactListener.onComplete();
        }
    }

    /**
     * True when any Data row of the contact is starred; the cursor is closed on either path.
     */
    public boolean isStarred(String contactID) {
        Cursor cursor = context.getContentResolver().query(
                ContactsContract.Data.CONTENT_URI,
                null,
                ContactsContract.Data.STARRED + "='1' and " + ContactsContract.Data.CONTACT_ID + "=?",
                new String[]{String.valueOf(contactID)},
                null
        );
        if (cursor != null && cursor.getCount() > 0) {
            cursor.close();
            return true;
        }
        if (cursor != null) {
            cursor.close();
        }
        return false;
    }

    /**
     * Sets STARRED to 1 on the aggregate contact row with this _ID. The number of updated rows is
     * not checked, so an unknown id changes nothing and gives no sign.
     */
    public void addToFavorites(String contactId) {
        System.out.println(">>> add to fav contact ID ::::" + contactId);
        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts.STARRED, 1);
        cr.update(ContactsContract.Contacts.CONTENT_URI, values, ContactsContract.Contacts._ID + "=?", new String[]{contactId + ""});
    }

    /**
     * Same update as addToFavorites, with STARRED set to 0.
     */
    public void removeFromFavorites(String contactId) {
        System.out.println(">>> add to fav contact ID ::::" + contactId);
        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts.STARRED, 0);
        cr.update(ContactsContract.Contacts.CONTENT_URI, values, ContactsContract.Contacts._ID + "=?", new String[]{contactId + ""});
    }

    public synchronized ArrayList<ContactLabel> getEmails(String contactId) {
        Cursor c = null;
        ArrayList<ContactLabel> list = new ArrayList<ContactLabel>();
        HashMap<String, Integer> prevList = new HashMap<String, Integer>();
        try {
            final String[] projection = {ContactsContract.CommonDataKinds.Email.ADDRESS, ContactsContract.CommonDataKinds.Email.TYPE};
            ContentResolver resolver = context.getContentResolver();
            c = resolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection,
                    ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?", new String[]{String.valueOf(contactId)}, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    int addressIdx = c.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS);
                    int typeIdx = c.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE);
                    while (!c.isAfterLast()) {
                        String address = c.getString(addressIdx);
                        int type = c.getInt(typeIdx);
                        if (address != null && !TextUtils.isEmpty(address)) {
                            if (!prevList.containsKey(address + type)) {
                                String typeString;
                                // TYPE_MOBILE and any type not named here get the "Mobile" label.
                                switch (type) {
                                    case ContactsContract.CommonDataKinds.Email.TYPE_HOME:
                                        typeString = "Home";
                                        break;
                                    case ContactsContract.CommonDataKinds.Email.TYPE_WORK:
                                        typeString = "Work";
                                        break;
                                    case ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM:
                                        typeString = "Custom";
                                        break;
                                    case ContactsContract.CommonDataKinds.Email.TYPE_OTHER:
                                        typeString = "Other";
                                        break;
                                    default:
                                        typeString = "Mobile";
                                        break;
                                }
                                list.add(new ContactLabel(address, type, typeString));
                                prevList.put(address + type, type);
                            }
                        }
                        c.moveToNext();
                    }
                }
                c.close();
            }
        } catch (Exception e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    /**
     * Lists a contact's phone numbers, raw as stored, each with a readable label. Entries are
     * de-duplicated on the raw text plus the type, so the same number written with different
     * formatting appears twice. It also overwrites the shared phoneNumber, displayName and
     * photoUri fields on every row.
     */
    public synchronized ArrayList<ContactLabel> getPhones(String contactId) {
        Cursor c = null;
        ArrayList<ContactLabel> list = new ArrayList<ContactLabel>();
        HashMap<String, Integer> prevList = new HashMap<String, Integer>();
        prevList.clear();
        try {
            c = context.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                    new String[]{String.valueOf(contactId)},
                    null);
            if (c.moveToFirst()) {
                do {
                    phoneNumber = "";
                    displayName = "";
                    photoUri = "";
                    phoneNumber = c.getString(
                            c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    int type = c.getInt(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                    displayName = c.getString(
                            c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        photoUri = c.getString(
                                c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
                    } else {
                        photoUri = "";
                    }


                    if (phoneNumber != null && !TextUtils.isEmpty(phoneNumber)) {
                        if (!prevList.containsKey(phoneNumber + type)) {
                            String tempType;
                            // TYPE_MOBILE and every type not named here, including the car,
                            // assistant and other less common codes, are labelled "Mobile".
                            switch (type) {
                                case ContactsContract.CommonDataKinds.Phone.TYPE_MAIN:
                                    tempType = "Main";
                                    break;
                                case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                                    tempType = "Home";
                                    break;
                                case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                                    tempType = "Work";
                                    break;
                                case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
                                    tempType = "Work Fax";
                                    break;
                                case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
                                    tempType = "Home Fax";
                                    break;
                                case ContactsContract.CommonDataKinds.Phone.TYPE_PAGER:
                                    tempType = "Pager";
                                    break;
                                case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
                                    tempType = "Other";
                                    break;
                                case ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM:
                                    tempType = "Custom";
                                    break;
                                default:
                                    tempType = "Mobile";
                                    break;
                            }

                            list.add(new ContactLabel(phoneNumber, type, tempType));
                            prevList.put(phoneNumber + type, type);
                        }
                    }
                } while (c.moveToNext());
            }
        } catch (Exception e) {

        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    /**
     * Lists a contact's postal addresses, using only the STREET column as the address text; rows
     * with an empty street are skipped even if other fields are filled. Home, Work and Custom are
     * named, and any other type is labelled "Other".
     */
    public synchronized ArrayList<ContactLabel> getAddresses(String contactId) {
        Cursor c = null;
        ArrayList<ContactLabel> list = new ArrayList<ContactLabel>();
        HashMap<String, Integer> prevList = new HashMap<String, Integer>();
        prevList.clear();
        try {
            Uri postalUri = ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI;
            ContentResolver resolver = context.getContentResolver();
            c = resolver.query(postalUri, null, ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + "=?",
                    new String[]{String.valueOf(contactId)}, null);
            // A new cursor starts before the first row, so moveToNext alone visits every row.
            while (c.moveToNext()) {
                String address = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
                int type = c.getInt(c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE));
                if (address != null && !TextUtils.isEmpty(address)) {
                    if (!prevList.containsKey(address + type)) {
                        String typeString;

                        switch (type) {
                            case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME:
                                typeString = "Home";
                                break;
                            case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK:
                                typeString = "Work";
                                break;
                            case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_CUSTOM:
                                typeString = "Custom";
                                break;
                            default:
                                typeString = "Other";
                                break;
                        }
                        list.add(new ContactLabel(address, type, typeString));
                        prevList.put(address + type, type);
                    }

                }
            }
        } catch (Exception e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    /**
     * onContactLoaded fires once for each contact read with a phone number, giving its aggregate
     * row index and the aggregate row count. onComplete fires once when fetchContacts finishes.
     */
    public interface ContactListener {
        void onContactLoaded(Contact contact, int position, int max);

        void onComplete();
    }
}
