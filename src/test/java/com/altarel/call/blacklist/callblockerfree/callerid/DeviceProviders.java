package com.altarel.call.blacklist.callblockerfree.callerid;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.telephony.PhoneNumberUtils;

import org.robolectric.Robolectric;

/**
 * What the phone holds: in-memory contacts and call-log providers that the tests give Robolectric,
 * whose host has none. Tables are plain SQLite, so the app's own selections run on them.
 */
public final class DeviceProviders {

    /**
     * Replaced on each install, so these always point at the providers made by the latest call.
     */
    public static ContactsProvider contacts;
    public static CallLogProvider callLog;

    /**
     * Each call builds new provider instances whose onCreate makes fresh in-memory databases, so
     * rows written by an earlier test are gone.
     */
    public static void install() {
        contacts = Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        callLog = Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
    }

    /** A contact with one mobile number (or none when number is null); returns its contact id. */
    public static long addContact(String name, String number, boolean starred) {
        // Writes one contact row, one raw contact under a fixed account, then at most one phone
        // data row; the lookup key is "lookup-" plus the name, so two contacts with the same name
        // share it.
        ContentValues c = new ContentValues();
        c.put("display_name", name);
        c.put("lookup", "lookup-" + name);
        c.put("starred", starred ? 1 : 0);
        // Follows whether a number was given: 1 for "Ann Lee" with "9876500001", 0 when number is
        // null.
        c.put("has_phone_number", number == null ? 0 : 1);
        long id = contacts.db.insert("contacts", null, c);
        ContentValues r = new ContentValues();
        r.put("contact_id", id);
        r.put("account_type", "com.google");
        r.put("account_name", "owner");
        contacts.db.insert("raw_contacts", null, r);
        if (number != null) {
            // The phone type goes into data2 as text, since the data_rows columns are TEXT.
            addData(id, Phone.CONTENT_ITEM_TYPE, number, String.valueOf(Phone.TYPE_MOBILE), null);
        }
        return id;
    }

    /** A data row of a contact (a further phone, an email, an address...). */
    public static void addData(long contactId, String mimetype, String data1, String data2, String data3) {
        // contactId must come from addContact, otherwise the cursor has no row and getLong below
        // throws; when several raw contacts exist only the first returned is used.
        Cursor raw = contacts.db.rawQuery("SELECT _id FROM raw_contacts WHERE contact_id = ?", new String[]{String.valueOf(contactId)});
        raw.moveToFirst();
        ContentValues d = new ContentValues();
        d.put("raw_contact_id", raw.getLong(0));
        raw.close();
        d.put("mimetype", mimetype);
        d.put("data1", data1);
        d.put("data2", data2);
        d.put("data3", data3);
        // Written to the base table; the phones, emails and postals views then pick the row up by
        // its mimetype.
        contacts.db.insert("data_rows", null, d);
    }

    /** One call in the log, type being CallLog.Calls.INCOMING_TYPE, OUTGOING_TYPE or MISSED_TYPE. */
    public static void addCall(String number, String cachedName, int type, long date, long durationSeconds) {
        ContentValues v = new ContentValues();
        v.put(CallLog.Calls.NUMBER, number);
        v.put(CallLog.Calls.CACHED_NAME, cachedName);
        v.put(CallLog.Calls.TYPE, type);
        v.put(CallLog.Calls.DATE, date);
        v.put(CallLog.Calls.DURATION, durationSeconds);
        // The CallLog.Calls constants name the matching columns of the calls schema; the tests
        // pass date in milliseconds and duration in seconds.
        callLog.db.insert("calls", null, v);
    }

    /**
     * Subclasses supply the DDL and the URI-to-table mapping, and each query, insert, delete and
     * update is forwarded to SQLite on the mapped table.
     */
    public abstract static class SqlProvider extends ContentProvider {
        public SQLiteDatabase db;

        abstract String[] schema();

        abstract String table(Uri uri);

        @Override
        public boolean onCreate() {
            // A null path gives a database that lives only in memory and is dropped with the
            // provider.
            db = SQLiteDatabase.create(null);
            for (String sql : schema()) {
                db.execSQL(sql);
            }
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Selection and arguments pass straight to SQLite, which lets the app's own selection
            // strings run unchanged; no grouping or having clause is applied.
            return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row id is appended to the request URI, so an insert on .../calls that gets
            // id 3 returns .../calls/3.
            return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return db.delete(table(uri), selection, selectionArgs);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return db.update(table(uri), values, selection, selectionArgs);
        }
    }

    /** Contacts, raw contacts and data rows; phones, emails and postal addresses are views of the data. */
    public static class ContactsProvider extends SqlProvider {
        @Override
        String[] schema() {
            // Flattens each data row with its raw contact's account and its contact's display
            // fields, so queries on data and on the views can filter or sort on contact columns
            // such as starred or display_name.
            String data = "SELECT d.*, r.contact_id, r.account_type, r.account_name, c.display_name, c.lookup, c.photo_uri,"
                    + " c.photo_thumb_uri, c.starred, c.has_phone_number, c.times_contacted, c.last_time_contacted"
                    + " FROM data_rows d JOIN raw_contacts r ON d.raw_contact_id = r._id JOIN contacts c ON r.contact_id = c._id";
            return new String[]{
                    "CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT, lookup TEXT, photo_uri TEXT,"
                            + " photo_thumb_uri TEXT, starred INTEGER DEFAULT 0, has_phone_number INTEGER DEFAULT 0,"
                            + " times_contacted INTEGER DEFAULT 0, last_time_contacted INTEGER DEFAULT 0)",
                    "CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, account_type TEXT,"
                            + " account_name TEXT, deleted INTEGER DEFAULT 0)",
                    "CREATE TABLE data_rows (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT,"
                            + " data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, is_primary INTEGER DEFAULT 0)",
                    "CREATE VIEW data AS " + data,
                    "CREATE VIEW phones AS SELECT * FROM data WHERE mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'",
                    "CREATE VIEW emails AS SELECT * FROM data WHERE mimetype = '" + Email.CONTENT_ITEM_TYPE + "'",
                    "CREATE VIEW postals AS SELECT * FROM data WHERE mimetype = '" + StructuredPostal.CONTENT_ITEM_TYPE + "'"};
        }

        /**
         * Order matters: the longer /data/... prefixes are tested before /data, which would
         * otherwise catch them all; /data/phones/filter/x gives phones, /raw_contacts/5 gives
         * raw_contacts, and any other path, /contacts included, falls through to contacts.
         */
        @Override
        String table(Uri uri) {
            String path = uri.getPath();
            if (path.startsWith("/data/phones")) return "phones";
            if (path.startsWith("/data/emails")) return "emails";
            if (path.startsWith("/data/postals")) return "postals";
            if (path.startsWith("/data")) return "data";
            if (path.startsWith("/raw_contacts")) return "raw_contacts";
            return "contacts";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Anything but a phone lookup goes through the table mapping.
            if (!uri.getPath().startsWith("/phone_lookup/")) {
                return super.query(uri, projection, selection, selectionArgs, sortOrder);
            }
            // PhoneLookup: the contacts one of whose numbers matches the looked-up number.
            String[] columns = projection != null ? projection : new String[]{"_id", "display_name", "number", "photo_uri", "lookup"};
            // With no projection, the five default columns above are returned.
            MatrixCursor result = new MatrixCursor(columns);
            Cursor phones = db.rawQuery("SELECT contact_id AS _id, display_name, data1 AS number, photo_uri, lookup FROM phones", null);
            while (phones.moveToNext()) {
                // The looked-up number is the URI's last segment, matched against each stored
                // phone with PhoneNumberUtils.compare rather than string equality; a contact with
                // two matching numbers yields two rows.
                if (PhoneNumberUtils.compare(phones.getString(2), uri.getLastPathSegment())) {
                    Object[] row = new Object[columns.length];
                    for (int i = 0; i < columns.length; i++) {
                        int index = phones.getColumnIndex(columns[i]);
                        // Requested columns the phones query lacks come back as null instead of
                        // failing.
                        row[i] = index < 0 ? null : phones.getString(index);
                    }
                    result.addRow(row);
                }
            }
            phones.close();
            return result;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // The returned count is that of the direct delete only; rows removed by the cleanup
            // below are not counted.
            int count = super.delete(uri, selection, selectionArgs);
            // A contact goes with its last raw contact, and its data with it.
            db.execSQL("DELETE FROM contacts WHERE _id NOT IN (SELECT contact_id FROM raw_contacts)");
            // Runs after the contacts cleanup and after a delete on any of the provider's tables.
            db.execSQL("DELETE FROM data_rows WHERE raw_contact_id NOT IN (SELECT _id FROM raw_contacts)");
            return count;
        }
    }

    /** The call log's calls table. */
    public static class CallLogProvider extends SqlProvider {
        @Override
        String[] schema() {
            // Column names follow the platform call log, so the app's projections and its sort on
            // date resolve here.
            return new String[]{"CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date INTEGER,"
                    + " duration INTEGER, type INTEGER, name TEXT, numbertype INTEGER, numberlabel TEXT, photo_uri TEXT,"
                    + " formatted_number TEXT, normalized_number TEXT, countryiso TEXT, geocoded_location TEXT, new INTEGER)"};
        }

        @Override
        String table(Uri uri) {
            // Every call-log URI maps to this one table.
            return "calls";
        }
    }
}
