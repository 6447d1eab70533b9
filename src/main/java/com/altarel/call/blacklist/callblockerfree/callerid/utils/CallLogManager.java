/*
 * Reads the device call log into CallLogEntry objects, giving each a call-type label, a readable
 * duration and a number split into a national part and a country code. Blocked contacts are parsed
 * once, in the constructor, from a JSON string in preferences. Each entry's normalized number is
 * looked up in that list, and a match overwrites the entry's name, photo and country code.
 * getCallLogs drives the whole path: query, per-row conversion, normalizeNumber through
 * applyBlacklistInfo, then merging of adjacent same-number rows for every query type except number
 * search.
 */
package com.altarel.call.blacklist.callblockerfree.callerid.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.provider.CallLog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.altarel.call.blacklist.callblockerfree.callerid.contacts.CallLogEntry;
import com.altarel.call.blacklist.callblockerfree.callerid.contacts.Contact;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CallLogManager {

    private final Context context;
    public int incomingCount = 0;
    public int outgoingCount = 0;
    public int missedCount = 0;
    public int blockedCount = 0;
    public long totalDuration = 0;
    public long lastDuration = 0;

    /**
     * The anonymous TypeToken subclass captures the generic type List<Contact>, so Gson builds
     * Contact elements rather than generic maps.
     */
    Type blacklistType = new TypeToken<List<Contact>>() {
    }.getType();

    /**
     * Fixed for the life of this instance; blocked contacts saved to preferences later are not
     * seen until a new manager is created.
     */
    private final ArrayList<Contact> blacklist;

    public CallLogManager(Context context) {
        this.context = context;
        this.blacklist = loadBlacklist();
    }

    /**
     * Splits milliseconds into whole hours, minutes and seconds, leaving out a zero hour or minute
     * part; the seconds are always printed and a sub-second remainder is dropped. For example
     * 3,725,000 ms gives 1 hour, leaving 125,000; that gives 2 minutes, leaving 5,000; the result
     * is "1h 2m 5s", while 5,000 alone gives "5s". Inputs below 1 throw.
     */
    public static String formatDuration(long durationInMilis) {
        if (durationInMilis < 1) {
            throw new IllegalArgumentException("Duration must be greater than zero!");
        }

        long hours = TimeUnit.MILLISECONDS.toHours(durationInMilis);
        durationInMilis -= TimeUnit.HOURS.toMillis(hours);

        long minutes = TimeUnit.MILLISECONDS.toMinutes(durationInMilis);
        durationInMilis -= TimeUnit.MINUTES.toMillis(minutes);

        long seconds = TimeUnit.MILLISECONDS.toSeconds(durationInMilis);
        StringBuilder sb = new StringBuilder(64);

        if (hours > 0) {
            sb.append(hours);
            sb.append("h ");

        }
        if (minutes > 0) {
            sb.append(minutes);
            sb.append("m ");

        }
        sb.append(seconds);
        sb.append("s");


        return (sb.toString());
    }

    /**
     * An empty preference string and any parse exception both produce an empty list, so later
     * lookups simply find no match.
     */
    private ArrayList<Contact> loadBlacklist() {
        try {
            if (!PreferenceManager.getBlockedContacts().equals("")) {
                Gson gson = new Gson();
                return gson.fromJson(PreferenceManager.getBlockedContacts(), blacklistType);
            } else {
                return new ArrayList<>();
            }
        } catch (Exception e) {
            return new ArrayList<>();
        }

    }

    /**
     * Collapses runs of consecutive entries with the same number (case-insensitive) into the first
     * entry of the run, collecting every call type of the run on it. Only adjacent duplicates
     * merge, so the input order decides grouping.
     */
    private ArrayList<CallLogEntry> groupByNumber(ArrayList<CallLogEntry> callLogEntries) {

        ArrayList<CallLogEntry> newOrderList = new ArrayList<>();
        String prevNumber = "";
        int startIndex = 0;
        for (int i = 0; i < callLogEntries.size(); i++) {
            // The first entry always starts a group, even one with an empty number; a null number
            // would throw here.
            if (i == 0 || !prevNumber.equalsIgnoreCase(callLogEntries.get(i).getPhone())) {
                prevNumber = callLogEntries.get(i).getPhone();
                CallLogEntry e = callLogEntries.get(i);
                ArrayList<String> callTypes = new ArrayList<>();
                callTypes.add(e.getType());
                // Replaces any list the entry already held, so each group's types start with its
                // own first call. For example, numbers A, A, B, A give three entries: A with two
                // types, B, then A again.
                e.setCallTypes(callTypes);
                newOrderList.add(e);
                startIndex = i;
            } else {
                // startIndex points at the entry that opened the current group, which is the
                // object already added to the result, so later types are appended to it.
                CallLogEntry e = callLogEntries.get(startIndex);
                if (e != null) {
                    e.getCallTypes().add(callLogEntries.get(i).getType());
                }

            }
        }
        return newOrderList;
    }

    /**
     * Matches through Contact's equals, which List.contains and indexOf call. The probe is the
     * normalized number paired first with the entry's own country code, then with the country code
     * saved in preferences. If neither matches, the entry keeps its call-log name and photo.
     */
    private void applyBlacklistInfo(CallLogEntry cLog, String num) {
        normalizeNumber(cLog, num);
        Contact c = new Contact();
        c.setLookupKey(cLog.getPhone());
        c.setSecondaryKey(cLog.getCountryCode());
        if (blacklist.contains(c)) {
            if (blacklist.indexOf(c) == -1) {
                return;
            }
        } else {
            c.setSecondaryKey(PreferenceManager.getCountryCode());
            if (blacklist.contains(c)) {
                if (blacklist.indexOf(c) == -1) {
                    return;
                }
            } else {
                return;
            }
        }
        // c holds whichever secondary key matched, so this index points at the stored contact
        // whose country code, photo and name replace the entry's.
        int index = blacklist.indexOf(c);
        cLog.setCountryCode(blacklist.get(index).getSecondaryKey());
        cLog.setPhotoPath(blacklist.get(index).getStrPhoto());
        cLog.setName(blacklist.get(index).getDisplayName());

    }

    /**
     * Always sets the entry's phone and country code, choosing one of three paths: international
     * numbers starting with "+", numbers starting with the saved country code, and everything
     * else.
     */
    private void normalizeNumber(CallLogEntry cLog, String num) {
        // Only one leading zero is removed; "00..." keeps its second zero.
        if (num.startsWith("0")) {
            num = num.substring(1, num.length());
        }
        if (num.startsWith("+0")) {
            num = num.substring(2, num.length());
        }
        if (num.startsWith("+")) {
            try {

                // Parsing with an empty region works only because the number starts with "+", so
                // libphonenumber takes the country from the number itself.
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                // phone must begin with '+'
                PhoneNumber numberProto = phoneUtil.parse(num.trim(), "");
                String countryCode =
                        String.valueOf(numberProto.getCountryCode());

                // The national number is a long, so leading zeros of the national part are not
                // kept in the stored phone.
                num = String.valueOf(numberProto.getNationalNumber());
                num = num.replaceAll("[^\\d]", "");

                cLog.setPhone(num);
                cLog.setCountryCode(countryCode);
                return;
            } catch (NumberParseException e) {
                System.err.println("NumberParseException was thrown: " + e.toString());

            }


        } else if (num.startsWith(PreferenceManager.getCountryCode())) {
            // Non-digits are stripped here, while the startsWith test above ran on the raw string.
            String numWithoutCountryCode = num.replaceAll("[^\\d]", "");
            String ccode = "";
            // For these codes, a digit count at or under the per-code limit means the whole string
            // is taken as the national number, and the country code is only assigned. For example,
            // with "91", "9123456789" (10 digits) stays whole, while "919876543210" (12 digits)
            // splits into "91" and "9876543210".
            if (PreferenceManager.getCountryCode().equals("91")) {
                if (numWithoutCountryCode.length() <= 10) {
                    ccode = PreferenceManager.getCountryCode();
                } else {
                    ccode = numWithoutCountryCode.substring(0, PreferenceManager.getCountryCode().length());
                    numWithoutCountryCode = numWithoutCountryCode.substring(PreferenceManager.getCountryCode().length(), numWithoutCountryCode.length());
                }
            } else if (PreferenceManager.getCountryCode().equals("95")) {
                if (numWithoutCountryCode.length() <= 8) {
                    ccode = PreferenceManager.getCountryCode();
                } else {
                    ccode = numWithoutCountryCode.substring(0, PreferenceManager.getCountryCode().length());
                    numWithoutCountryCode = numWithoutCountryCode.substring(PreferenceManager.getCountryCode().length(), numWithoutCountryCode.length());
                }
            } else if (PreferenceManager.getCountryCode().equals("298")) {
                if (numWithoutCountryCode.length() <= 5) {
                    ccode = PreferenceManager.getCountryCode();
                } else {
                    ccode = numWithoutCountryCode.substring(0, PreferenceManager.getCountryCode().length());
                    numWithoutCountryCode = numWithoutCountryCode.substring(PreferenceManager.getCountryCode().length(), numWithoutCountryCode.length());
                }
            } else if (PreferenceManager.getCountryCode().equals("233")) {
                if (numWithoutCountryCode.length() <= 9) {
                    ccode = PreferenceManager.getCountryCode();
                } else {
                    ccode = numWithoutCountryCode.substring(0, PreferenceManager.getCountryCode().length());
                    numWithoutCountryCode = numWithoutCountryCode.substring(PreferenceManager.getCountryCode().length(), numWithoutCountryCode.length());
                }
            } else if (PreferenceManager.getCountryCode().equals("39")) {
                if (numWithoutCountryCode.length() <= 10) {
                    ccode = PreferenceManager.getCountryCode();
                } else {
                    ccode = numWithoutCountryCode.substring(0, PreferenceManager.getCountryCode().length());
                    numWithoutCountryCode = numWithoutCountryCode.substring(PreferenceManager.getCountryCode().length(), numWithoutCountryCode.length());
                }
            } else {
                // Any other saved code is always cut off the front, whatever the length.
                ccode = numWithoutCountryCode.substring(0, PreferenceManager.getCountryCode().length());
                numWithoutCountryCode = numWithoutCountryCode.substring(PreferenceManager.getCountryCode().length(), numWithoutCountryCode.length());
            }

            cLog.setCountryCode(ccode);
            cLog.setPhone(numWithoutCountryCode);
            return;
        } else {
            // A number with no leading "+" or country code is treated as national and gets the
            // country code from preferences.
            num = num.replaceAll("[^\\d]", "");
        }


        cLog.setPhone(num);
        cLog.setCountryCode(PreferenceManager.getCountryCode());
    }

    /**
     * Without call-log permission the query throws, and the catch below turns that into an empty
     * list. Rows come back in the provider's default order, which keeps one number's consecutive
     * calls adjacent for groupByNumber.
     */
    @SuppressLint("MissingPermission")
    public ArrayList<CallLogEntry> getCallLogs(int callType, String phoneNumber) {
        Cursor managedCursor = null;
        ArrayList<CallLogEntry> list = new ArrayList<>();
        ArrayList<CallLogEntry> list2 = new ArrayList<>();
        String filter = null;
        // The leading "%" makes the LIKE filter a suffix match, so searching "1234" also finds
        // "+441234".
        String[] params = {"%" + phoneNumber};
        // 672 incoming, 609 outgoing, 874 missed, 815 number search; anything else reads all calls
        switch (callType) {
            case 672:
                filter = "type = 1";
                break;
            case 609:
                filter = "type = 2";
                break;
            case 874:
                filter = "type = 3";
                break;
            case 815:
                filter = "number LIKE ? ";
                break;
        }

        try {
            if (callType == 815) {
                managedCursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, filter,
                        params, CallLog.Calls.DEFAULT_SORT_ORDER);
            } else {
                managedCursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, filter, null,
                        CallLog.Calls.DEFAULT_SORT_ORDER);
            }

            // A null cursor fails here, and the catch returns the still-empty list.
            int number = managedCursor.getColumnIndex(CallLog.Calls.NUMBER);
            int type = managedCursor.getColumnIndex(CallLog.Calls.TYPE);
            int date = managedCursor.getColumnIndex(CallLog.Calls.DATE);
            int duration = managedCursor.getColumnIndex(CallLog.Calls.DURATION);
            int cachedNameColumn = managedCursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
            int cachedPhotoIdColumn = managedCursor.getColumnIndex(CallLog.Calls.CACHED_PHOTO_URI);
            int formattedNumberColumn = managedCursor.getColumnIndex(CallLog.Calls.CACHED_FORMATTED_NUMBER);

            managedCursor.moveToFirst();

            System.out.println(">>>> logs cursor size:::::" + managedCursor.getCount());
            {
                if (managedCursor.moveToFirst()) {
                    do {

                        CallLogEntry cLog = new CallLogEntry();

                        System.out.println(">>>> logs cursor call type:::::" + callType);

                        // type 671 keeps only entries without a cached name
                        if (callType == 671 && managedCursor.getString(cachedNameColumn) != null) {
                            // Inside do-while, continue jumps to the moveToNext() condition, so
                            // the row is skipped without ending the loop.
                            continue;
                        }

                        cLog.setName(managedCursor.getString(cachedNameColumn));

                        cLog.setPhone(managedCursor.getString(number));
                        cLog.setFormattedNumber(managedCursor.getString(formattedNumberColumn));

                        long ts = managedCursor.getLong(date);
                        cLog.setDate(ts);

                        long dur = managedCursor.getLong(duration);
                        int rtype = managedCursor.getInt(type);
                        String mCallType = "";
                        // Rejected calls are labelled "Missed"; any other type leaves the label
                        // empty.
                        switch (rtype) {
                            case CallLog.Calls.OUTGOING_TYPE:
                                mCallType = "Outgoing";
                                break;
                            case CallLog.Calls.REJECTED_TYPE:
                            case CallLog.Calls.MISSED_TYPE:
                                mCallType = "Missed";
                                break;
                            case CallLog.Calls.INCOMING_TYPE:
                                mCallType = "Incoming";
                                break;
                        }
                        cLog.setCallType(mCallType);
                        cLog.setDuration(dur + "");
                        // The placeholder stays only if reading the photo column throws; on
                        // versions below Honeycomb the photo is an empty string.
                        String photo = "exceptions";
                        try {
                            photo = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? managedCursor.getString(cachedPhotoIdColumn) : "";
                        } catch (Exception e) {
                        }
                        cLog.setPhotoPath(photo);
                        // The call-log duration is in seconds, hence the factor of 1000. Zero or
                        // negative durations get "0 Sec" because formatDuration rejects values
                        // below 1.
                        cLog.setDurationText(dur > 0 ? formatDuration(dur * 1000) : "0 Sec");
                        // Passing the raw number; normalization then rewrites the entry's phone
                        // field itself.
                        applyBlacklistInfo(cLog, cLog.getPhone());

                        list.add(cLog);


                    } while (managedCursor.moveToNext());
                }

            }

            // Number-search results are returned row by row, without merging.
            if (callType != 815) {
                list2 = groupByNumber(list);
            } else {
                list2 = list;
            }

            return list2;
        } catch (Exception e) {
            e.printStackTrace();
            // list2 is assigned only after every row is read, so any failure returns an empty list
            // and drops rows already converted.
            return list2;
        } finally {
            // Runs on every return path, including the exception path.
            if (managedCursor != null) {
                managedCursor.close();
            }
        }
    }
}
